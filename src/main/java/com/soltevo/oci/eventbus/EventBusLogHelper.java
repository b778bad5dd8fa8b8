/*
 * Writes one debug line per posted event to the logger passed in, using the event's toString.
 */
package com.soltevo.oci.eventbus;

import org.apache.logging.log4j.Logger;

/**
 * Logs the events posted to an event bus, in the bus's own logger.
 */
public final class EventBusLogHelper {

    private EventBusLogHelper() {
    }

    public static void post(Object event, Logger logger) {
        logger.debug("Posting event: " + event);
    }
}
