package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcClusters extends NodeMap<IbmSvcRoot, IbmSvcCluster.Key, IbmSvcCluster> {
    protected IbmSvcClusters(IbmSvcRoot parent) {
        super(parent);
    }

    /**
     * @param ibmSvcCluster the IbmSvcCluster to add
     * @return true if the IbmSvcCluster was added, false if it is a duplicate.
     */
    @Override
    public boolean add(IbmSvcCluster ibmSvcCluster) {
        // Two clusters count as duplicates when their clusterIDs are equal. In that case put
        // reports the earlier entry, so this returns false.
        return put(ibmSvcCluster.getKey(), ibmSvcCluster) == null;
    }
}
