/*
 * A Runnable that merges the maps of its samplers, in array order, into one map that is stamped
 * with the time the run began.
 */
package com.soltevo.oci.profiler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each run takes a sample from every sampler and hands them together to the profiler.
 */
public class ProfilerTask implements Runnable {
    private final BaseProfiler profiler;
    private final Sampler[] samplers;

    public ProfilerTask(BaseProfiler profiler, Sampler[] samplers) {
        this.profiler = profiler;
        this.samplers = samplers;
    }

    @Override
    public void run() {
        // The time is taken before any sampling, so it marks the start of the run.
        long timestamp = System.currentTimeMillis();
        Map<String, Object> data = new LinkedHashMap<>();
        for (Sampler sampler : samplers) {
            // Merged with putAll, so when two samplers give the same key, the later sampler's
            // value wins.
            data.putAll(sampler.sample());
        }
        profiler.log(timestamp, data);
    }
}
