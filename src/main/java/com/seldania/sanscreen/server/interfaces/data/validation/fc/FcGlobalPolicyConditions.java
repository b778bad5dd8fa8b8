/*
 * Adds an enabled flag to the inherited FC policy conditions and includes it in equality and
 * hashing. Because the flag has a setter, it can change after construction.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import com.seldania.sanscreen.server.interfaces.data.validation.ShareVolumeScope;

/**
 * The conditions of a global FC policy: those of every FC policy, and whether the policy is
 * enabled.
 */
public class FcGlobalPolicyConditions extends FcPolicyConditions {

    private static final long serialVersionUID = 1L;

    private boolean enabled;

    public FcGlobalPolicyConditions(FcPolicyConditions.Redundancy redundancy, int hopsNumber,
            int hostPortRedundancy, int storagePortRedundancy,
            ShareVolumeScope shareVolumeScope, String owner, boolean enabled) {
        super(redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy, shareVolumeScope, owner);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changing the flag changes equals and hashCode, so remove an instance from any hash set or
     * map key before the change and add it again after.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only after super.equals returned true.
        return super.equals(o) && enabled == ((FcGlobalPolicyConditions) o).enabled;
    }

    @Override
    public int hashCode() {
        // Example: a parent hash of 2 gives 63 when enabled and 62 when not.
        return 31 * super.hashCode() + (enabled ? 1 : 0);
    }
}
