/*
 * Keeps a cluster's vDisks keyed by vDisk key. It also carries a map from a vDisk key to a list of
 * vDisk keys, which the getter returns directly so callers can fill and read it.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IbmSvcVDisks
	extends NodeMap<IbmSvcCluster, IbmSvcVDisk.Key, IbmSvcVDisk> {

	private final Map<IbmSvcVDisk.Key, List<IbmSvcVDisk.Key>> vdiskCopyMap = new HashMap<>();

	IbmSvcVDisks(IbmSvcCluster parentIbmSvcCluster) {
		super(parentIbmSvcCluster);
	}

	@Override
	public boolean add(IbmSvcVDisk ibmSvcVDisk) {
		return put(ibmSvcVDisk.getKey(), ibmSvcVDisk) == null;
	}

	public Map<IbmSvcVDisk.Key, List<IbmSvcVDisk.Key>> getVdiskCopyMap() {
        return vdiskCopyMap;
    }

}
