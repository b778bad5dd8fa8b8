/*
 * Holds an instance's linked snapshots keyed by SymKey; add returns true only when put reports no
 * earlier snap under the same key, otherwise the new snap replaces it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixLinkSnaps extends NodeMap<SymmetrixInstance, SymmetrixLinkSnap.SymKey, SymmetrixLinkSnap> {

    protected SymmetrixLinkSnaps(SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixLinkSnap linksnap) {
        // The snap is stored under its own key.
        return put(linksnap.getKey(), linksnap) == null;
    }
}
