/*
 * Marks the global iSCSI capacity policy's conditions as a type of their own. Every value,
 * including the enabled flag, passes unchanged to IscsiGlobalPolicyConditions, with no added
 * fields or checks.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

/**
 * The conditions of the global iSCSI capacity policy.
 */
public class IscsiCapacityGlobalPolicyConditions extends IscsiGlobalPolicyConditions {

    private static final long serialVersionUID = 1L;

    public IscsiCapacityGlobalPolicyConditions(boolean securityRequired, ShareVolumeScope shareVolumeScope, int minNumberOfSessions,
            int minNumberOfConnections, String owner, boolean enabled) {
        super(securityRequired, shareVolumeScope, minNumberOfSessions, minNumberOfConnections, owner, enabled);
    }
}
