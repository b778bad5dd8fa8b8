/*
 * Marker event type, with no fields of its own, for an ASUP licensing configuration change.
 */
package com.soltevo.oci.asup.event;

import com.soltevo.oci.eventbus.events.EventBase;

/**
 * ASUP licensing configuration changed
 */
public class AsupLicensingConfigUpdateEvent extends EventBase {

    private static final long serialVersionUID = -1L;
}
