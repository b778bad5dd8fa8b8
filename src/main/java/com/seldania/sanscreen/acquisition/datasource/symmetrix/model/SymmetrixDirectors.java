/*
 * Collects the directors of one SymmetrixInstance, filed under the SymDirectorKey each director
 * supplies.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDirectors extends NodeMap<SymmetrixInstance, SymDirectorKey, SymmetrixDirector> {

    protected SymmetrixDirectors(SymmetrixInstance parent) {
        super(parent);
    }

    /**
     * Follows the same rule as the other collections: true only when put returns null.
     */
    @Override
    public boolean add(SymmetrixDirector director) {
        // Keyed by the director's own key.
        return put(director.getKey(), director) == null;
    }

}
