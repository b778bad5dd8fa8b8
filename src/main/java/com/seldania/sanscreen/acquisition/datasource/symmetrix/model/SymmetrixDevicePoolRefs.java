/*
 * Collects the pool references of one SymmetrixBaseDevice, each filed under the key the reference
 * supplies.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDevicePoolRefs extends NodeMap<SymmetrixBaseDevice, SymmetrixDevicePoolRef.SymKey, SymmetrixDevicePoolRef> {

    protected SymmetrixDevicePoolRefs(SymmetrixBaseDevice parent) {
        super(parent);
    }

    /**
     * Returns true only when put gives back null; any other result from put makes it return false.
     */
    @Override
    public boolean add(SymmetrixDevicePoolRef pool) {
        // Keyed by the pool's own key.
        return put(pool.getKey(), pool) == null;
    }
}
