/*
 * Static holder of two process-wide Profiler instances, created when the class loads and logging
 * under profiler.default and profiler.cloudinsights.
 */
package com.soltevo.oci.profiler;

/**
 * The process's profilers.
 */
public final class ProfilerRegistry {
    private static final Profiler PROFILER = new Profiler("default");
    private static final Profiler CLOUD_INSIGHTS_PROFILER = new Profiler("cloudinsights");

    private ProfilerRegistry() {
    }

    public static Profiler getProfiler() {
        return PROFILER;
    }

    public static Profiler getCloudInsightsProfiler() {
        return CLOUD_INSIGHTS_PROFILER;
    }
}
