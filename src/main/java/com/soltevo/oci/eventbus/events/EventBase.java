/*
 * Serializable base of events that records, in epoch milliseconds, when each one happened; the
 * time is fixed at construction.
 */
package com.soltevo.oci.eventbus.events;

import java.io.Serializable;

/**
 * Base of the events the server posts on its event bus: the time the event happened.
 */
public abstract class EventBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long time;

    /**
     * An event of now.
     */
    protected EventBase() {
        // Takes the wall clock at construction, not at the time of posting.
        this(System.currentTimeMillis());
    }

    protected EventBase(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
