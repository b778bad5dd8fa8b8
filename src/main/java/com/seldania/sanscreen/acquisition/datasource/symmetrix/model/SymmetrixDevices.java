/*
 * Collects the devices of one SymmetrixInstance, each filed under the key the device supplies.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDevices extends NodeMap<SymmetrixInstance, SymmetrixDevice.SymKey, SymmetrixDevice> {

    /**
     * The parent instance goes straight to NodeMap; nothing else is set here.
     */
    protected SymmetrixDevices(SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixDevice device) {
        // Keyed by the device's own key.
        return put(device.getKey(), device) == null;
    }
}
