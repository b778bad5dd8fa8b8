/*
 * Adds no state or behaviour of its own: the constructor passes the redundancy, hop count,
 * virtualizer and backend storage port counts, sharing scope, owner and enabled flag straight to
 * FcGlobalPolicyConditions. The class exists as a separate type, and FcBackendVolumeGlobalPolicy
 * casts its conditions to it.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import com.seldania.sanscreen.server.interfaces.data.validation.ShareVolumeScope;

/**
 * Specialized version of {@link FcGlobalPolicyConditions} that is used for backend validation of
 * storage volumes.
 */
public class FcBackendVolumeGlobalPolicyConditions extends FcGlobalPolicyConditions {

    private static final long serialVersionUID = 1L;

    public FcBackendVolumeGlobalPolicyConditions(FcPolicyConditions.Redundancy redundancy, int hopsNumber,
            int virtualizerPortRedundancy, int backendStoragePortRedundancy,
            ShareVolumeScope shareVolumeScope, String owner, boolean enabled) {
        super(redundancy, hopsNumber, virtualizerPortRedundancy, backendStoragePortRedundancy,
                shareVolumeScope, owner, enabled);
    }
}
