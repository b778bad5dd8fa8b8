package com.seldania.sanscreen.acquisition.performance.listener;

import java.io.Serializable;

/**
 * Server id for indirection towards native keys.
 */
public class ServerId implements Serializable {

    /**
     * A fixed value keeps serialized ids compatible when the class changes.
     */
    private static final long serialVersionUID = 6535072213313152429L;

    private final long id;

    /**
     * Constructor.
     *
     * @param id server id.
     */
    public ServerId(long id) {
        this.id = id;
    }

    /**
     * Constructor.
     *
     * @param id server id.
     */
    public ServerId(String id) {
        // Throws NumberFormatException for null or non-numeric text.
        this.id = Long.parseLong(id);
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return String.valueOf(id);
    }

    /**
     * Converts an instance to log string.
     *
     * @param id the id
     * @return id or placeholder for null
     */
    public static String toLogString(final ServerId id) {
        // Null is shown as "-missing-" so log lines stay readable when a key did not resolve.
        return id != null ? String.valueOf(id) : "-missing-";
    }
}
