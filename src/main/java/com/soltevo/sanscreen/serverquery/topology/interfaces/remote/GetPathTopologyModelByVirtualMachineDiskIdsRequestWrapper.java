/*
 * Bundles a Context with a set of vmdkIds as the request body of a path-topology query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Set;

class GetPathTopologyModelByVirtualMachineDiskIdsRequestWrapper
{
    Context context;
    Set<Long> vmdkIds;

    public GetPathTopologyModelByVirtualMachineDiskIdsRequestWrapper()
    {
    }

    /**
     * The set is kept by reference, not copied, so later changes show.
     */
    GetPathTopologyModelByVirtualMachineDiskIdsRequestWrapper( Context context, Set<Long> vmdkIds )
    {
        this.context = context;
        this.vmdkIds = vmdkIds;
    }
}
