/*
 * Groups volume samples for one device on top of ServerSampleSet, using metadata that ties the
 * VOLUME element type to ServerVolumeSample.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ServerVolumeSampleSet extends ServerSampleSet<ServerVolumeSample> {
    private static final long serialVersionUID = 1L;

    /**
     * A single static instance is shared by every set and passed to the superclass in the
     * constructor.
     */
    public final static SampleMetadata<ServerVolumeSample> SERVER_VOLUME_SAMPLE_METADATA =
            new SampleMetadata<ServerVolumeSample>(ElementType.VOLUME, ServerVolumeSample.class);

    public ServerVolumeSampleSet(DeviceKey key) {
        super(key, SERVER_VOLUME_SAMPLE_METADATA);
    }


}
