/*
 * Operational states a component can report, from OK through starting and stopping to lost
 * contact.
 */
package com.seldania.sanscreen.types;

public enum OperationalStatusType {
    OK,
    STARTING,
    STOPPING,
    STOPPED,
    IN_SERVICE,
    NO_CONTACT;
}
