/*
 * Keyed collection of the FAST VP policies of one Symmetrix instance, each stored under its own
 * key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixFASTVPPolicies extends NodeMap<SymmetrixInstance, SymmetrixFASTVPPolicy.SymKey, SymmetrixFASTVPPolicy> {
    protected SymmetrixFASTVPPolicies(SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixFASTVPPolicy policy) {
        // True only when put returned null.
        return put(policy.getKey(), policy) == null;
    }
}
