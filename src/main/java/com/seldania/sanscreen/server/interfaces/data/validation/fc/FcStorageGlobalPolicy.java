package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import java.util.Date;

/**
 * Specialized version of {@link FcGlobalPolicy} that is used for storage validation of
 * storage volumes.
 */
public class FcStorageGlobalPolicy extends FcGlobalPolicy {

    private static final long serialVersionUID = 1L;

    /**
     * Pass FcStorageGlobalPolicyConditions here. The getter casts and throws ClassCastException
     * for any other type.
     */
    public FcStorageGlobalPolicy(long objId, Date startTime,
            Date endTime, Date createTime, FcStorageGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    @Override
    public FcStorageGlobalPolicyConditions getFcPolicyConditions() {
        // Safe only while the conditions were never replaced with a different subtype.
        return (FcStorageGlobalPolicyConditions) super.getFcPolicyConditions();
    }
}
