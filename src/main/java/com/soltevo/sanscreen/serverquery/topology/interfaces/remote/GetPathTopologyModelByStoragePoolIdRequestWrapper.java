/*
 * Bundles a Context with a set of storage pool ids, held in a singular-named field, as a
 * path-topology request body.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Set;

class GetPathTopologyModelByStoragePoolIdRequestWrapper
{
    Context context;
    Set<Long> storagePoolId;

    public GetPathTopologyModelByStoragePoolIdRequestWrapper()
    {
    }

    /**
     * The set is kept by reference, not copied.
     */
    GetPathTopologyModelByStoragePoolIdRequestWrapper(Context context, Set<Long> storagePoolId)
    {
        this.context = context;
        this.storagePoolId = storagePoolId;
    }
}
