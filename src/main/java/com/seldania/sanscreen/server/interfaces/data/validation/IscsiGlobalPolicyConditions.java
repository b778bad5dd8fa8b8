/*
 * Adds an enabled flag to the inherited iSCSI policy conditions and includes it in equality and
 * hashing. The flag has a setter, so it can change after construction.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

/**
 * The conditions of a global iSCSI policy: those of every iSCSI policy, and whether the policy is
 * enabled.
 */
public class IscsiGlobalPolicyConditions extends IscsiPolicyConditions {

    private static final long serialVersionUID = 1L;

    private boolean enabled;

    public IscsiGlobalPolicyConditions(boolean securityRequired, ShareVolumeScope shareVolumeScope, int minNumberOfSessions,
            int minNumberOfConnections, String owner, boolean enabled) {
        super(securityRequired, shareVolumeScope, minNumberOfSessions, minNumberOfConnections, owner);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changing the flag changes equals and hashCode, so an instance used as a key in a hash set or
     * map must be removed before the change and added again after it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && enabled == ((IscsiGlobalPolicyConditions) o).enabled;
    }

    @Override
    public int hashCode() {
        // Example: a parent hash of 4 gives 125 when enabled and 124 when not.
        return 31 * super.hashCode() + (enabled ? 1 : 0);
    }
}
