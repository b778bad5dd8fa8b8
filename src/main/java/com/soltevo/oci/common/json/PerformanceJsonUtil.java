package com.soltevo.oci.common.json;

/**
 * The JSON reader and writer used for performance samples: the counter name to value maps that
 * the measurement models hold and that the samples carry to the server.
 */
public class PerformanceJsonUtil extends JsonUtil {
}
