/*
 * Abstract sink for the timestamped measurement maps that a ProfilerTask gathers; subclasses
 * decide where they go.
 */
package com.soltevo.oci.profiler;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Receives the samples a {@link ProfilerTask} takes.
 */
public abstract class BaseProfiler {

    /**
     * A java.util.logging logger named after this class, shared by all subclasses.
     */
    protected static final Logger logger = Logger.getLogger(BaseProfiler.class.getName());

    /**
     * @param timestamp time of the sample, in ms since the epoch
     * @param data the measurements of every sampler, by name
     */
    public abstract void log(long timestamp, Map<String, Object> data);
}
