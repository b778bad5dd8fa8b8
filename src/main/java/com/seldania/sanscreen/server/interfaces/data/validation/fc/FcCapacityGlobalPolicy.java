/*
 * A global policy whose constructor only accepts FcCapacityGlobalPolicyConditions. Unlike its
 * sibling classes it does not override the getter, so callers receive the conditions typed as
 * FcGlobalPolicyConditions.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import java.util.Date;

/**
 * Specialized version of {@link FcGlobalPolicy} for capacity conditions.
 */
public class FcCapacityGlobalPolicy extends FcGlobalPolicy {

    private static final long serialVersionUID = 1L;

    public FcCapacityGlobalPolicy(long objId, Date startTime,
            Date endTime, Date createTime, FcCapacityGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

}
