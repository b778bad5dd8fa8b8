/*
 * Holds the tiers of one MDisk group keyed by tier key; add stores a tier under its own key and
 * returns true only when put returns null, meaning no entry had that key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcMDiskGroupTiers extends NodeMap<IbmSvcMDiskGroup, IbmSvcMDiskGroupTier.Key, IbmSvcMDiskGroupTier> {

    IbmSvcMDiskGroupTiers(IbmSvcMDiskGroup ibmSvcMDiskGroup) {
        super(ibmSvcMDiskGroup);
    }

    @Override
    public boolean add(IbmSvcMDiskGroupTier ibmSvcMDiskGroupTier) {
        return put(ibmSvcMDiskGroupTier.getKey(), ibmSvcMDiskGroupTier) == null;
    }
}
