/*
 * Ties the storage node samples kept for one device key to shared metadata that pairs STORAGE_NODE
 * with ServerStorageNodeSample, which the inherited set logic uses.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerStorageNodeSampleSet extends ServerSampleSet<ServerStorageNodeSample>
{
    private static final long serialVersionUID = 1L;

    /**
     * One static instance shared by every set of this type.
     */
    static final SampleMetadata<ServerStorageNodeSample> SERVER_STORAGE_NODE_SAMPLE_METADATA =
        new SampleMetadata<ServerStorageNodeSample>(ElementType.STORAGE_NODE, ServerStorageNodeSample.class);

    public ServerStorageNodeSampleSet(DeviceKey key)
    {
        super(key, SERVER_STORAGE_NODE_SAMPLE_METADATA);
    }

}
