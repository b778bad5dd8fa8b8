/*
 * Contract for one measurement source whose named values a ProfilerTask merges.
 */
package com.soltevo.oci.profiler;

import java.util.Map;

/**
 * Takes one sample of some system measurements, by name.
 */
public interface Sampler {

    Map<String, Object> sample();
}
