/*
 * Keyed collection of storage groups under one array instance, indexed by each group's
 * instance-plus-name key; add is true only when put returns null.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionStorageGroups extends NodeMap<ClariionInstance, ClariionStorageGroup.StorageGroupKey, ClariionStorageGroup>
{
    protected ClariionStorageGroups(ClariionInstance parent)
    {
        super(parent);
    }
    
    public boolean add(ClariionStorageGroup sg)
    {
        return put(sg.getKey(), sg) == null;
    }
}
