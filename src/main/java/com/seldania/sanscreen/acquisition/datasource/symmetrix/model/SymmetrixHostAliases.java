/*
 * Keyed collection of the host aliases of one Symmetrix instance, each stored under its WWN-based
 * key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixHostAliases extends NodeMap<SymmetrixInstance, SymmetrixHostAlias.SymKey, SymmetrixHostAlias> {
    protected SymmetrixHostAliases(SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixHostAlias alias) {
        // True only when put returned null.
        return put(alias.getKey(), alias) == null;
    }
}
