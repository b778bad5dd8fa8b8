package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import java.util.Date;

/**
 * Specialized version of {@link FcGlobalPolicy} that is used for backend validation of storage
 * volumes.
 */
public class FcBackendVolumeGlobalPolicy extends FcGlobalPolicy {

    private static final long serialVersionUID = 1L;

    /**
     * Pass FcBackendVolumeGlobalPolicyConditions here. The getter casts and throws
     * ClassCastException for any other conditions type.
     */
    public FcBackendVolumeGlobalPolicy(long objId, Date startTime,
            Date endTime, Date createTime, FcGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    @Override
    public FcBackendVolumeGlobalPolicyConditions getFcPolicyConditions() {
        // The narrowing cast relies on the constructor argument and on setFcPolicyConditions only
        // ever receiving the backend subtype.
        return (FcBackendVolumeGlobalPolicyConditions) super.getFcPolicyConditions();
    }
}
