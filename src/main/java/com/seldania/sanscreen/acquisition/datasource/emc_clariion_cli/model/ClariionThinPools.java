/*
 * Holds a Clariion instance's thin pools keyed by PoolKey, with two lookups that each scan all
 * pools linearly: from a pool name to its id, and from a LUN key to the pool that lists it.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionThinPools extends NodeMap<ClariionInstance, ClariionThinPool.PoolKey, ClariionThinPool> {

    protected ClariionThinPools(ClariionInstance parent) {
        super(parent);
    }

    public String getId(String poolName) {
        // The first pool whose name equals poolName wins, and null is returned when none matches.
        for (ClariionThinPool pool : values()) {
            if (pool.getName().equals(poolName)) {
                return pool.getId();
            }
        }
        return null;
    }

    public ClariionThinPool getPoolWithLUN(ClariionBaseLUN.LUNKey lunKey) {
        for (ClariionThinPool pool : values()) {
            // Matches through the pool's LUN key set, so it finds a pool only after that LUN's key
            // has been added to it.
            if (pool.getLunKeys().contains(lunKey)) {
                return pool;
            }
        }
        return null;
    }

    @Override
    public boolean add(ClariionThinPool pool) {
        // Returns true only when put reports no earlier value under the pool's key.
        return put(pool.getKey(), pool) == null;
    }
}
