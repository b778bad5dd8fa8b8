/*
 * Holds a clone group's clones in a NodeMap indexed by each clone's CloneKey.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionClones extends NodeMap<ClariionCloneGroup, ClariionClone.CloneKey, ClariionClone> {
    // ****************************
    // Constructors
    // ****************************
    protected ClariionClones(ClariionCloneGroup parent) {
        super(parent);
    }

    // ****************************
    // Public Methods
    // ****************************
    public boolean add(ClariionClone clone) {
        // Returns true only when put reports no earlier value under this key, so false means a
        // clone with the same group key and id was already stored.
        return put(clone.getKey(), clone) == null;
    }
}
