/*
 * Bundles a Context with one fabric id as the request body of a path-topology query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

class GetPathTopologyModelByFabricIdRequestWrapper
{
    Context context;
    Long fabricId;

    /**
     * Leaves both the context and the id null.
     */
    public GetPathTopologyModelByFabricIdRequestWrapper()
    {
    }

    GetPathTopologyModelByFabricIdRequestWrapper(Context context, Long fabricId)
    {
        this.context = context;
        this.fabricId = fabricId;
    }
}
