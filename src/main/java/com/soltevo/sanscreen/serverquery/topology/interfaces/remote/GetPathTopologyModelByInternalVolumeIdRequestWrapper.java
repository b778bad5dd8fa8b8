/*
 * Bundles a Context with a set of internal volume ids, held in the singular-named field, as a
 * path-topology request body.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

import java.util.Set;

class GetPathTopologyModelByInternalVolumeIdRequestWrapper
{
    Context context;
    Set<Long> internalVolumeId;

    public GetPathTopologyModelByInternalVolumeIdRequestWrapper()
    {
    }

    /**
     * The set is kept by reference, not copied.
     */
    GetPathTopologyModelByInternalVolumeIdRequestWrapper(Context context, Set<Long> internalVolumeId)
    {
        this.context = context;
        this.internalVolumeId = internalVolumeId;
    }
}
