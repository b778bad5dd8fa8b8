/*
 * Immutable pair of a device id and a key string, used as the value in ServerIdMap's maps; either
 * part may be null.
 */
package com.seldania.sanscreen.server.originatorupdate;

import java.io.Serializable;

public class PerformanceId implements Serializable {

    private final Long deviceId;
    private final String keyString;

    /**
     * Sets both parts to null; being private, it is reachable only inside the class or by
     * reflection.
     */
    private PerformanceId() {
        deviceId = null;
        keyString = null;
    }

    public PerformanceId(final Long deviceId, final String keyString) {
        this.deviceId = deviceId;
        this.keyString = keyString;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public String getKeyString() {
        return keyString;
    }
}
