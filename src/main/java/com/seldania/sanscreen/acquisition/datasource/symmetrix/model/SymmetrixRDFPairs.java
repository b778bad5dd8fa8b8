package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Container for all RDF pairs for this device.
 *
 */
public class SymmetrixRDFPairs extends NodeMap<SymmetrixDevice, SymmetrixRDFPair.SymKey, SymmetrixRDFPair> {

    protected SymmetrixRDFPairs(final SymmetrixDevice parent) {
        super(parent);
    }

    @Override
    public boolean add(final SymmetrixRDFPair pair) {
        // Pairs are keyed by their own key.
        return put(pair.getKey(), pair) == null;
    }
}
