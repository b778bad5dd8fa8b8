package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Represents a mapping of all the quotas to an Isilon instance.
 */
public class IsilonQuotas extends NodeMap<IsilonCluster, IsilonQuota.IsilonQuotaKey, IsilonQuota> {
    IsilonQuotas(IsilonCluster parent) {
        super(parent);
    }

    @Override
    public boolean add(IsilonQuota quota) {
        // Keyed by type, user or group, and path. Returns false when put reports an earlier quota
        // under an equal key.
        return put(quota.getKey(), quota) == null;
    }
}
