/*
 * Immutable, serializable pair of an object key and its counters, generic in the counter type C.
 */
package com.soltevo.oci.platform.common.interfaces.data.performance;

import java.io.Serializable;

/**
 * One sample as read from a device: the key of the object it belongs to and its counters.
 */
public class RawSample<C> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    /**
     * Writing a RawSample out fails unless the counters object is itself serializable, and the
     * type C places no such bound.
     */
    private final C counters;

    public RawSample(String key, C counters) {
        this.key = key;
        this.counters = counters;
    }

    public String getKey() {
        return key;
    }

    public C getCounters() {
        return counters;
    }
}
