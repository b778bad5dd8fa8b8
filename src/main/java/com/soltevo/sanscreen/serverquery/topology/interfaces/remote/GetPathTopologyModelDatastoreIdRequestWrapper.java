/*
 * Bundles a Context with one datastore id as the request body of a path-topology query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

class GetPathTopologyModelDatastoreIdRequestWrapper
{
    Context context;
    Long datastoreId;

    /**
     * Leaves both the context and the id null.
     */
    public GetPathTopologyModelDatastoreIdRequestWrapper()
    {
    }

    GetPathTopologyModelDatastoreIdRequestWrapper(Context context, Long datastoreId)
    {
        this.context = context;
        this.datastoreId = datastoreId;
    }
}
