/*
 * Bundles a Context with a set of disk ids as the request body of a path-topology query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Set;

class GetPathTopologyModelByDiskIdsRequestWrapper
{
    Context context;
    Set<Long> diskIds;

    public GetPathTopologyModelByDiskIdsRequestWrapper()
    {
    }

    /**
     * The set is kept by reference, not copied.
     */
    GetPathTopologyModelByDiskIdsRequestWrapper( Context context, Set<Long> diskIds )
    {
        this.context = context;
        this.diskIds = diskIds;
    }
}
