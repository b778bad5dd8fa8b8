/*
 * Holds an instance's clone groups in a NodeMap indexed by each group's CloneGroupKey.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionCloneGroups extends NodeMap<ClariionInstance, ClariionCloneGroup.CloneGroupKey, ClariionCloneGroup> {
    // ****************************
    // Constructors
    // ****************************
    protected ClariionCloneGroups(ClariionInstance parent) {
        super(parent);
    }

    // ****************************
    // Public Methods
    // ****************************
    public boolean add(ClariionCloneGroup cloneGroup) {
        // Returns true only when put reports no earlier value under the group's key, so false
        // means a group with an equal instance key and name was already stored.
        return put(cloneGroup.getKey(), cloneGroup) == null;
    }
}
