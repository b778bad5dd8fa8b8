/*
 * Bundles a Context with a set of port ids as the request body of a path-topology query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Set;

class GetPathTopologyModelByPortIdsRequestWrapper
{

    Context context;
    Set<Long> portIds;

    public GetPathTopologyModelByPortIdsRequestWrapper()
    {
    }

    /**
     * The set is kept by reference, not copied.
     */
    GetPathTopologyModelByPortIdsRequestWrapper(Context context, Set<Long> portIds)
    {
        this.context = context;
        this.portIds = portIds;
    }
}
