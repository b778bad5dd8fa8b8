/*
 * Event type for ASUP success; its only data is the timestamp handed to the EventBase constructor.
 */
package com.soltevo.oci.asup.event;

import com.soltevo.oci.eventbus.events.EventBase;

public class AsupSuccessEvent extends EventBase {

    private static final long serialVersionUID = -1L;

    public AsupSuccessEvent(long timestamp) {
        super(timestamp);
    }
}
