package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Container for all SymmetrixStorageGroups belonging to this Symmetrix storage system.
 *
 */
public class SymmetrixStorageGroups extends NodeMap<SymmetrixInstance, SymmetrixStorageGroup.SymKey, SymmetrixStorageGroup> {

    protected SymmetrixStorageGroups(final SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(final SymmetrixStorageGroup storageGroup) {
        // Groups are keyed by their own key.
        return put(storageGroup.getKey(), storageGroup) == null;
    }
}
