/*
 * Closed set of values that the converter maps object types onto; GENERIC stands for an unknown
 * device.
 */
package com.soltevo.oci.metadata.interfaces.data.enums;

/**
 * The kind of device behind a zone member, as the REST interface shows it.
 */
public enum ZoneMemberDeviceType {
    HOST,
    STORAGE,
    TAPE,
    GENERIC
}
