/*
 * Marker event type for ASUP licensing success, adding no fields to EventBase.
 */
package com.soltevo.oci.asup.event;

import com.soltevo.oci.eventbus.events.EventBase;

public class AsupLicensingSuccessEvent extends EventBase {
}
