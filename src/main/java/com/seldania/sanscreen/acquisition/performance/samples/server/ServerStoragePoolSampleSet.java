/*
 * Groups ServerStoragePoolDiskSample instances for one device key, with shared static metadata
 * tying the STORAGE_POOL_DISK element type to that sample class.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerStoragePoolSampleSet extends ServerSampleSet<ServerStoragePoolDiskSample> {
    private static final long serialVersionUID = 1L;

    public static final SampleMetadata<ServerStoragePoolDiskSample> SERVER_STORAGE_POOL_SAMPLE_METADATA =
            new SampleMetadata<>(
                ElementType.STORAGE_POOL_DISK,
                ServerStoragePoolDiskSample.class);

    /**
     * Every set created here shares the same static metadata instance.
     */
    public ServerStoragePoolSampleSet(DeviceKey key) {
        super(key, SERVER_STORAGE_POOL_SAMPLE_METADATA);
    }
}
