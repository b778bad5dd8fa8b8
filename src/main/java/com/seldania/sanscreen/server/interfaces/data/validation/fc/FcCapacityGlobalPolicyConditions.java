/*
 * Marks the global FC capacity policy's conditions as a type of their own. Redundancy, hop count,
 * host and storage port redundancy, scope, owner and the enabled flag all pass unchanged to
 * FcGlobalPolicyConditions.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import com.seldania.sanscreen.server.interfaces.data.validation.ShareVolumeScope;

/**
 * The conditions of the global FC capacity policy.
 */
public class FcCapacityGlobalPolicyConditions extends FcGlobalPolicyConditions {

    private static final long serialVersionUID = 1L;

    public FcCapacityGlobalPolicyConditions(FcPolicyConditions.Redundancy redundancy, int hopsNumber,
            int hostPortRedundancy, int storagePortRedundancy,
            ShareVolumeScope shareVolumeScope, String owner, boolean enabled) {
        super(redundancy, hopsNumber, hostPortRedundancy, storagePortRedundancy, shareVolumeScope, owner, enabled);
    }
}
