package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import java.util.Date;

/**
 * Specialized version of {@link FcPolicy} that is used to represent global or default policy.
 */
public abstract class FcGlobalPolicy extends FcPolicy {

    private static final long serialVersionUID = 1L;

    public FcGlobalPolicy(long objId, Date startTime, Date endTime, Date createTime,
            FcGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    /**
     * The cast holds only while setFcPolicyConditions has not been given a plain
     * FcPolicyConditions.
     */
    @Override
    public FcGlobalPolicyConditions getFcPolicyConditions() {
        return (FcGlobalPolicyConditions) super.getFcPolicyConditions();
    }
}
