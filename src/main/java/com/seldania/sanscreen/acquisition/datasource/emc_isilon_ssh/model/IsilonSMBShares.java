package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Represents a mapping of all the SMB shares to an Isilon instance.
 */
public class IsilonSMBShares extends NodeMap<IsilonCluster, IsilonSMBShare.IsilonSMBShareKey, IsilonSMBShare> {
    IsilonSMBShares(IsilonCluster parent) {
        super(parent);
    }

    @Override
    public boolean add(IsilonSMBShare share) {
        // Keyed by the share's key. Returns true only when put reports no previous entry for it.
        return put(share.getKey(), share) == null;
    }
}
