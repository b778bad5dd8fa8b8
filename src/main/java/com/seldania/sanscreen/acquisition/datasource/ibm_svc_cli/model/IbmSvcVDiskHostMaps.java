/*
 * Collection of a cluster's vDisk-to-host mappings, keyed by each mapping's own key; add returns
 * true only when put returned null, that is, when nothing was stored under that key before.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcVDiskHostMaps
extends NodeMap<IbmSvcCluster, IbmSvcVDiskHostMap.Key, IbmSvcVDiskHostMap> {


	IbmSvcVDiskHostMaps(IbmSvcCluster parentIbmSvcCluster) {
		super(parentIbmSvcCluster);
	}

	@Override
	public boolean add(IbmSvcVDiskHostMap ibmSvcVDiskHostMap) {
		return put(ibmSvcVDiskHostMap.getKey(), ibmSvcVDiskHostMap) == null;
	}

}
