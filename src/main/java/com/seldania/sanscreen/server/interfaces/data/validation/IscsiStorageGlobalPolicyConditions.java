/*
 * Global iSCSI conditions for the storage kind, adding nothing of its own; every value, the
 * enabled flag included, goes to IscsiGlobalPolicyConditions.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

public class IscsiStorageGlobalPolicyConditions extends IscsiGlobalPolicyConditions {

    private static final long serialVersionUID = 1L;

    public IscsiStorageGlobalPolicyConditions(boolean securityRequired, ShareVolumeScope shareVolumeScope, int minNumberOfSessions,
            int minNumberOfConnections, String owner, boolean enabled) {
        super(securityRequired, shareVolumeScope, minNumberOfSessions, minNumberOfConnections, owner, enabled);
    }

}
