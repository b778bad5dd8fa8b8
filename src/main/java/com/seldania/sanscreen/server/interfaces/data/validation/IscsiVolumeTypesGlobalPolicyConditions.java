/*
 * Marks the global iSCSI volume-types policy's conditions as a type of their own. Every value,
 * including the enabled flag, passes unchanged to IscsiGlobalPolicyConditions.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

/**
 * The conditions of the global iSCSI volume-types policy.
 */
public class IscsiVolumeTypesGlobalPolicyConditions extends IscsiGlobalPolicyConditions {

    private static final long serialVersionUID = 1L;

    public IscsiVolumeTypesGlobalPolicyConditions(boolean securityRequired, ShareVolumeScope shareVolumeScope, int minNumberOfSessions,
            int minNumberOfConnections, String owner, boolean enabled) {
        super(securityRequired, shareVolumeScope, minNumberOfSessions, minNumberOfConnections, owner, enabled);
    }
}
