/*
 * Marker event type with no fields of its own, signalling an ASUP configuration change.
 */
package com.soltevo.oci.asup.event;

import com.soltevo.oci.eventbus.events.EventBase;

/**
 * ASUP configuration changed
 */
public class AsupConfigUpdateEvent extends EventBase {

    private static final long serialVersionUID = -1L;
}
