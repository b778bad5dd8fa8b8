/*
 * Bundles a Context, host, storage and volume ids, and three option flags as the request body of a
 * path-topology query.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.Context;

class GetPathTopologyModelRequestWrapper
{
    Context context;
    Long hostId;
    Long storageId;
    Long volumeId;
    /**
     * The three flags are primitives, so the no-argument constructor leaves them false while the
     * context and the three ids stay null.
     */
    boolean validateZone;
    boolean validateMapMask;
    boolean addHostConnectedSwitches;

    public GetPathTopologyModelRequestWrapper()
    {
    }

    GetPathTopologyModelRequestWrapper(Context context, Long hostId, Long storageId, Long volumeId, boolean validateZone, boolean validateMapMask, boolean addHostConnectedSwitches)
    {
        this.context = context;
        this.hostId = hostId;
        this.storageId = storageId;
        this.volumeId = volumeId;
        this.validateZone = validateZone;
        this.validateMapMask = validateMapMask;
        this.addHostConnectedSwitches = addHostConnectedSwitches;
    }
}
