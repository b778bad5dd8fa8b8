/*
 * Bundles a Context with one application id as the request body of a path-topology query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

class GetPathTopologyModelByApplicationIdRequestWrapper
{
    Context context;
    Long applicationId;

    /**
     * Leaves both the context and the id null.
     */
    public GetPathTopologyModelByApplicationIdRequestWrapper()
    {
    }

    GetPathTopologyModelByApplicationIdRequestWrapper( Context context, Long applicationId )
    {
        this.context = context;
        this.applicationId = applicationId;
    }
}
