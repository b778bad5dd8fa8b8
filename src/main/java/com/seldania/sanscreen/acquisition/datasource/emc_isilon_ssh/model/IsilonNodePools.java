package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Represents a mapping of all the node pools within an Isilon smart pool.
 */
public class IsilonNodePools extends NodeMap<IsilonSmartPool, IsilonNodePool.IsilonNodePoolKey, IsilonNodePool> {

    IsilonNodePools(IsilonSmartPool parent) {
        super(parent);
    }

    @Override
    public boolean add(IsilonNodePool nodePool) {
        // Keyed by the pool's key. Returns true only when put reports no previous entry under that
        // key.
        return put(nodePool.getKey(), nodePool) == null;
    }
}
