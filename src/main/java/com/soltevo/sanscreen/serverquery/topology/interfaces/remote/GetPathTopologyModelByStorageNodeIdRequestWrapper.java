/*
 * Bundles a Context with a set of storage node ids, held in a singular-named field, as a
 * path-topology request body.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Set;

class GetPathTopologyModelByStorageNodeIdRequestWrapper
{
    Context context;
    Set<Long> storageNodeId;

    public GetPathTopologyModelByStorageNodeIdRequestWrapper()
    {
    }

    /**
     * The set is kept by reference, not copied.
     */
    GetPathTopologyModelByStorageNodeIdRequestWrapper(Context context, Set<Long> storageNodeId)
    {
        this.context = context;
        this.storageNodeId = storageNodeId;
    }
}
