/*
 * Keyed collection of the snap hosts under one array instance, indexed by each host's key; add is
 * true only when put returns null.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionSnapHosts extends NodeMap<ClariionInstance, ClariionSnapHost.SnapHostKey, ClariionSnapHost>
{
    protected ClariionSnapHosts(ClariionInstance parent)
    {
        super(parent);
    }
    
    public boolean add(ClariionSnapHost snapHost)
    {
        return put(snapHost.getKey(), snapHost) == null;
    }

}
