/*
 * Holds a view's device entries keyed by each entry's own key; add returns true only when put
 * returns null, meaning nothing was stored under that key before.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixAccessViewEntries extends NodeMap<SymmetrixAccessView, SymmetrixAccessViewEntry.SymKey, SymmetrixAccessViewEntry> {

    protected SymmetrixAccessViewEntries(SymmetrixAccessView parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixAccessViewEntry entry) {
        return put(entry.getKey(), entry) == null;
    }
}
