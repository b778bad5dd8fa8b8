/*
 * Holds a SymmetrixInstance's data devices keyed by their SymKey; add files each device under its
 * own key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDataDevices extends NodeMap<SymmetrixInstance, SymmetrixDataDevice.SymKey, SymmetrixDataDevice> {
    protected SymmetrixDataDevices(SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixDataDevice data) {
        // The result is true only when put returns null for this key.
        return put(data.getKey(), data) == null;
    }

}
