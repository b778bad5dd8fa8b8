/*
 * Event type for an ASUP failure; its only data is the timestamp handed to the EventBase
 * constructor.
 */
package com.soltevo.oci.asup.event;

import com.soltevo.oci.eventbus.events.EventBase;

public class AsupFailedEvent extends EventBase {

    private static final long serialVersionUID = -1L;

    public AsupFailedEvent(long timestamp) {
        super(timestamp);
    }
}
