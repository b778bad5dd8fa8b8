/*
 * Keyed collection of storage processors under one array instance, indexed by instance-plus-name
 * key; add returns true only when put returns null.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionStorageProcessors extends NodeMap<ClariionInstance, ClariionStorageProcessor.StorageProcessorKey, ClariionStorageProcessor>
{
    protected ClariionStorageProcessors(ClariionInstance parent)
    {
        super(parent);
    }
    
    public boolean add(ClariionStorageProcessor sp)
    {
        return put(sp.getKey(), sp)==null;
    }

}
