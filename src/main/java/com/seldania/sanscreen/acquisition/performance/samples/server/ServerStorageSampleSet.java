/*
 * Groups server storage samples for one device: the constructor passes the device key to
 * ServerSampleSet, together with a shared metadata object that pairs ElementType.STORAGE with
 * ServerStorageSample.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerStorageSampleSet extends ServerSampleSet<ServerStorageSample> {

    private static final long serialVersionUID = 1L;

    /**
     * Created once and shared by every set of this type.
     */
    public static final SampleMetadata<ServerStorageSample> SERVER_STORAGE_SAMPLE_METADATA =
        new SampleMetadata<>(ElementType.STORAGE, ServerStorageSample.class);

    public ServerStorageSampleSet(final DeviceKey key) {
        super(key, SERVER_STORAGE_SAMPLE_METADATA);
    }

}
