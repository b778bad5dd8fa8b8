package com.seldania.sanscreen.acquisition.performance.listener;

import java.io.Serializable;

/**
 * The ServerId is defined to wrap a element id provided by ServerElements. This ID refers to a unique Entry in the
 * database. This ID is an uniform way to refer to a single node independent of the underlaying measurement format.
 */
public class ServerId implements Serializable {

    private static final long serialVersionUID = 6535072213313152429L;

    private long id;

    public ServerId(long serverId) {
        this.id = serverId;
    }

    /**
     * Should be used with care, as it can result in a NumberFormatException. It is not guaranteed that the key is a
     * numeric value.
     */
    public ServerId(String serverId) {
        // The string is parsed as a decimal long; null also ends in NumberFormatException.
        this.id = Long.valueOf(serverId);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }

    /**
     * Null-tolerant so log messages can show a missing id without a check at each call site.
     */
    public static String toLogString(ServerId serverId) {
        return serverId != null ? String.valueOf(serverId) : "-missing-";
    }


}
