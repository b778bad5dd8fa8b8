/*
 * The three ways a policy picks its objects; Policy uses them as the keys of its selection map.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

/**
 * What selects the objects a policy applies to: an annotation value, the priority of the
 * application, or the type of the connected device.
 */
public enum PolicySelectionType {
	ANNOTATION,
	APPLICATION_PRIORITY,
	CONNECTED_DEVICE_TYPE
}
