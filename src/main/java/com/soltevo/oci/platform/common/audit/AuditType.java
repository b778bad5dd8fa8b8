/*
 * Fixed set of server audit entry kinds, covering APL changes, removal of a violation path outage
 * and deletion of an inactive device.
 */
package com.soltevo.oci.platform.common.audit;

/**
 * The kinds of server audit entry the server writes for policy and inventory changes.
 */
public enum AuditType {
    APL_ADDED,
    APL_UPDATED,
    APL_REMOVED,
    GLOBAL_APL_UPDATED,
    GLOBAL_APL_ENABLED,
    GLOBAL_APL_DISABLED,
    VIOLATION_PATH_OUTAGE_REMOVED,
    DELETE_INACTIVE_DEVICE
}
