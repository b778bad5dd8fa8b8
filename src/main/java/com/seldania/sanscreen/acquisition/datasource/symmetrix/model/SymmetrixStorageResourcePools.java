package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collection containing all {@link SymmetrixStorageResourcePool}
 * objects discovered during acquisition for the parent,
 * {@link SymmetrixInstance}.
 */
public class SymmetrixStorageResourcePools extends NodeMap<SymmetrixInstance, 
        SymmetrixStorageResourcePool.SymKey, SymmetrixStorageResourcePool> {

    SymmetrixStorageResourcePools(final SymmetrixInstance symmetrixInstance) {
        super(symmetrixInstance);
    }

    @Override
    public boolean add(SymmetrixStorageResourcePool srp) {
        // Entries are keyed by SymKey, so a pool's slot is its instance key plus name. The result
        // is true when put returns null, meaning the key was not yet present.
        return put(srp.getKey(), srp) == null;
    }

}
