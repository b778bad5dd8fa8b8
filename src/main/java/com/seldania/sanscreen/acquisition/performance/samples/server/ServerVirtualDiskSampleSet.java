/*
 * Groups virtual disk samples under one device key. A single shared metadata object fixes the
 * element type and the sample class, and every set passes it to ServerSampleSet.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerVirtualDiskSampleSet extends ServerSampleSet<ServerVirtualDiskSample> {

    private static final long                        serialVersionUID                       = 1L;

    /**
     * Shared by all sets. Its element type must agree with ServerVirtualDiskSample.ELEMENT_TYPE.
     */
    public static final SampleMetadata<ServerVirtualDiskSample> SERVER_VIRTUAL_DISK_SAMPLE_METADATA = new SampleMetadata<ServerVirtualDiskSample>(
            ElementType.VIRTUAL_DISK, ServerVirtualDiskSample.class);

    public ServerVirtualDiskSampleSet(
            DeviceKey key) {
        super(key, SERVER_VIRTUAL_DISK_SAMPLE_METADATA);
    }

}
