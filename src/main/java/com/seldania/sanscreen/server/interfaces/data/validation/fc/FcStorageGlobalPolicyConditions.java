/*
 * Adds nothing to FcGlobalPolicyConditions: the constructor hands the redundancy, hop count, port
 * counts, sharing scope, owner and enabled flag straight to it. The separate type is what
 * FcStorageGlobalPolicy casts its conditions to.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import com.seldania.sanscreen.server.interfaces.data.validation.ShareVolumeScope;

/**
 * Specialized version of {@link FcGlobalPolicyConditions} that is used for storage validation of
 * storage volumes.
 */
public class FcStorageGlobalPolicyConditions extends FcGlobalPolicyConditions {

    private static final long serialVersionUID = 1L;

    public FcStorageGlobalPolicyConditions(FcPolicyConditions.Redundancy redundancy, int hopsNumber,
            int hostPortRedundancy, int storagePortRedundancy,
            ShareVolumeScope shareVolumeScope, String owner, boolean enabled) {
        super(redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy,
                shareVolumeScope, owner, enabled);
    }
}
