/*
 * Checked exception for posts to the server event bus. It takes its message and cause handling
 * from NestedStackTraceException, so it crosses the remote interfaces like the other checked
 * exceptions.
 */
package com.soltevo.oci.eventbus.remote;

import com.soltevo.oci.platform.common.interfaces.data.NestedStackTraceException;

/**
 * A failure posting to the server event bus.
 */
public class EventBusException extends NestedStackTraceException {

    private static final long serialVersionUID = 1L;

    public EventBusException(String message) {
        super(message);
    }

    public EventBusException(String message, Throwable cause) {
        super(message, cause);
    }
}
