/*
 * Collects the device pools of one SymmetrixInstance, each filed under the key the pool supplies.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDevicePools extends NodeMap<SymmetrixInstance, SymmetrixDevicePool.SymKey, SymmetrixDevicePool> {

    protected SymmetrixDevicePools(SymmetrixInstance parent) {
        super(parent);
    }

    /**
     * Success is judged only by put returning null, not by what ends up stored.
     */
    @Override
    public boolean add(SymmetrixDevicePool pool) {
        // Keyed by the pool's own key.
        return put(pool.getKey(), pool) == null;
    }
}
