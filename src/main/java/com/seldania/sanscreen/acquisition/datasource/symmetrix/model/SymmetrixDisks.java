/*
 * Keyed collection of one Symmetrix instance's disks; storing a disk by its key also latches a
 * flag once any external disk is added.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDisks extends NodeMap<SymmetrixInstance, SymmetrixDisk.SymKey, SymmetrixDisk> {

    /**
     * Nothing here resets it to false.
     */
    private boolean hasExternalDisks = false;

    protected SymmetrixDisks(SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixDisk disk) {
        if (disk.isExternal()) {
            hasExternalDisks = true;
        }
        return put(disk.getKey(), disk) == null;
    }

    public boolean hasExternalDisks() {
        return hasExternalDisks;
    }
}
