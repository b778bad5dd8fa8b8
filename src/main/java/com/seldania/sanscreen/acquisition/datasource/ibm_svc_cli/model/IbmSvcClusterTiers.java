package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcClusterTiers extends NodeMap<IbmSvcCluster, IbmSvcClusterTier.Key, IbmSvcClusterTier> {
    IbmSvcClusterTiers(IbmSvcCluster parentIbmSvcCluster) {
        super(parentIbmSvcCluster);
    }

    /**
     * @param ibmSvcClusterTier the IbmSvcClusterTier to add
     * @return true if the IbmSvcClusterTier was added, false if it is a duplicate.
     */
    @Override
    public boolean add(IbmSvcClusterTier ibmSvcClusterTier) {
        // Returns false when put reports an earlier entry under an equal key, meaning the same
        // cluster and tier name.
        return put(ibmSvcClusterTier.getKey(), ibmSvcClusterTier) == null;
    }
}
