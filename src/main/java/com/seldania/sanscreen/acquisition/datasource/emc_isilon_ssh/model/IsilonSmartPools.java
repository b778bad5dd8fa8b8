package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Represents a mapping of all the smart pools within an Isilon instance.
 */
public class IsilonSmartPools extends NodeMap<IsilonCluster, IsilonSmartPool.IsilonSmartPoolKey, IsilonSmartPool> {

    IsilonSmartPools(IsilonCluster parent) {
        super(parent);
    }

    @Override
    public boolean add(IsilonSmartPool smartPool) {
        // Keyed by smart pool name. Returns false when put reports an earlier pool with an equal
        // name.
        return put(smartPool.getKey(), smartPool) == null;
    }
}
