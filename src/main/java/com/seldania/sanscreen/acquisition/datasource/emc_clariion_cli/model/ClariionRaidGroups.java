/*
 * Keyed collection of the RAID groups of one instance; add stores a group under its own key and
 * returns true only when put returns null, meaning no earlier entry for that key.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionRaidGroups extends NodeMap<ClariionInstance, ClariionRaidGroup.RaidGroupKey, ClariionRaidGroup> {

    protected ClariionRaidGroups(ClariionInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(final ClariionRaidGroup rg) {
        return put(rg.getKey(), rg) == null;
    }
}
