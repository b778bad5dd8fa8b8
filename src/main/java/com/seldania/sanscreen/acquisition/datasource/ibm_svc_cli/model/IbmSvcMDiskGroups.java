/*
 * Holds the MDisk groups of one cluster keyed by group key; add returns true only when put returns
 * null, and false when an entry already existed for that key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcMDiskGroups extends NodeMap<IbmSvcCluster, IbmSvcMDiskGroup.Key, IbmSvcMDiskGroup> {
	IbmSvcMDiskGroups(final IbmSvcCluster parentIbmSvcCluster) {
		super(parentIbmSvcCluster);
	}

	@Override
	public boolean add(final IbmSvcMDiskGroup ibmSvcMDiskGroup) {
		return put(ibmSvcMDiskGroup.getKey(), ibmSvcMDiskGroup) == null;
	}
}
