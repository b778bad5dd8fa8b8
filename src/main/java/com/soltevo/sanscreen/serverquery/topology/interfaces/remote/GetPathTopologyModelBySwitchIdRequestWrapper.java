/*
 * Bundles a Context with one switch id as the request body of a path-topology query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

class GetPathTopologyModelBySwitchIdRequestWrapper
{
    Context context;
    Long switchId;

    /**
     * Leaves both the context and the id null.
     */
    public GetPathTopologyModelBySwitchIdRequestWrapper()
    {
    }

    GetPathTopologyModelBySwitchIdRequestWrapper(Context context, Long switchId)
    {
        this.context = context;
        this.switchId = switchId;
    }
}
