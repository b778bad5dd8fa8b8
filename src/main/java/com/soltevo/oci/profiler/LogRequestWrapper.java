/*
 * Carries one key and value pair as the request body of the profiler log call.
 */
package com.soltevo.oci.profiler;

class LogRequestWrapper {

    String key;
    Object value;

    public LogRequestWrapper() {
    }

    public LogRequestWrapper(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
