/*
 * Extends ServerSampleSet with a PerformanceIdResolver fixed at construction; this class uses it
 * only to return it from getIdResolver.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class ResolvableServerSampleSet<SS extends ServerSample> extends ServerSampleSet<SS>
{
    /**
     * Assigned once in the constructor without a null check, so it may be null.
     */
    private final PerformanceIdResolver idResolver;

    public ResolvableServerSampleSet(DeviceKey deviceKey, SampleMetadata<SS> sampleMetadata, PerformanceIdResolver idResolver)
    {
        super(deviceKey, sampleMetadata);
        this.idResolver = idResolver;
    }

    public PerformanceIdResolver getIdResolver()
    {
        return idResolver;
    }
}
