/*
 * Adds no fields or logic: the constructor forwards all seven values unchanged to
 * FcGlobalPolicyConditions. The distinct type is what FcTapeGlobalPolicy casts its conditions to.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import com.seldania.sanscreen.server.interfaces.data.validation.ShareVolumeScope;

/**
 * Specialized version of {@link FcGlobalPolicyConditions} that is used for tape validation.
 */
public class FcTapeGlobalPolicyConditions extends FcGlobalPolicyConditions {

    private static final long serialVersionUID = 1L;

    public FcTapeGlobalPolicyConditions(FcPolicyConditions.Redundancy redundancy, int hopsNumber,
            int hostPortRedundancy, int storagePortRedundancy,
            ShareVolumeScope shareVolumeScope, String owner, boolean enabled) {
        super(redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy,
                shareVolumeScope, owner, enabled);
    }
}
