/*
 * Shared converter from object type names to REST device types. It holds no state and is reached
 * through INSTANCE, since the constructor is private.
 */
package com.soltevo.oci.metadata.interfaces.data.enums;

import com.seldania.sanscreen.types.ObjectType;

/**
 * Turns the object type name of a zone member's device into its REST device type: a host,
 * storage or tape as itself, an unknown device as GENERIC; any other name, or null, gives null.
 */
public final class ZoneMemberDeviceTypeConverter {

    public static final ZoneMemberDeviceTypeConverter INSTANCE = new ZoneMemberDeviceTypeConverter();

    private ZoneMemberDeviceTypeConverter() {
    }

    public ZoneMemberDeviceType restValueOf(String objectTypeName) {
        ObjectType objectType = ObjectType.getByName(objectTypeName);
        // An unresolved name returns here, before the switch, which would throw
        // NullPointerException on a null enum.
        if (objectType == null) {
            return null;
        }
        switch (objectType) {
            case HOST:
                return ZoneMemberDeviceType.HOST;
            case STORAGE:
                return ZoneMemberDeviceType.STORAGE;
            case TAPE:
                return ZoneMemberDeviceType.TAPE;
            case UNKNOWN:
                return ZoneMemberDeviceType.GENERIC;
            // Any object type other than the four above has no zone member device kind and maps to
            // null.
            default:
                return null;
        }
    }
}
