/*
 * Marker event type for an ASUP licensing failure, adding no fields to EventBase.
 */
package com.soltevo.oci.asup.event;

import com.soltevo.oci.eventbus.events.EventBase;

public class AsupLicensingFailedEvent extends EventBase {
}
