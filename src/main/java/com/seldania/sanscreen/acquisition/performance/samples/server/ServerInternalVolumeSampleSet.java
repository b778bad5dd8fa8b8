package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

/**
 * Corresponds to a collection of server.InternalVolume samples for a
 * device.
 */
public class ServerInternalVolumeSampleSet extends ServerSampleSet<ServerInternalVolumeSample> {

    private static final long serialVersionUID = 1L;

    /** Sample metadata for internal volumes */
    public static final SampleMetadata<ServerInternalVolumeSample> SERVER_INTERNAL_VOLUME_SAMPLE_METADATA
            = new SampleMetadata<>(ElementType.INTERNAL_VOLUME, ServerInternalVolumeSample.class);

    /**
     * Constructs a new sample set for Internal Volumes.
     *
     * @param key Device key.
     */
    public ServerInternalVolumeSampleSet(DeviceKey key) {
        // The shared metadata ties this set to ElementType.INTERNAL_VOLUME and
        // ServerInternalVolumeSample, the same element type the sample declares.
        super(key, SERVER_INTERNAL_VOLUME_SAMPLE_METADATA);
    }
}
