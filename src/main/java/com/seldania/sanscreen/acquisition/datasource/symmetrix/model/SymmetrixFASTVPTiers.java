/*
 * Keyed collection of the FAST VP tiers of one Symmetrix instance, each stored under its own key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixFASTVPTiers extends NodeMap<SymmetrixInstance, SymmetrixFASTVPTier.SymKey, SymmetrixFASTVPTier> {
    protected SymmetrixFASTVPTiers(SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixFASTVPTier symmetrixTier) {
        // True only when put returned null.
        return put(symmetrixTier.getKey(), symmetrixTier) == null;
    }
}
