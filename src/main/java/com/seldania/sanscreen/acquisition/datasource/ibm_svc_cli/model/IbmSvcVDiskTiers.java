/*
 * Holds the tiers of one vDisk keyed by tier key; add returns true only when no tier was already
 * stored under that key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcVDiskTiers
		extends
		NodeMap<IbmSvcVDisk, IbmSvcVDiskTier.Key, IbmSvcVDiskTier> {

	IbmSvcVDiskTiers(IbmSvcVDisk ibmSvcVDisk) {
		super(ibmSvcVDisk);
	}

	@Override
	public boolean add(IbmSvcVDiskTier svcVDiskTier) {
		return put(svcVDiskTier.getKey(), svcVDiskTier) == null;
	}
}
