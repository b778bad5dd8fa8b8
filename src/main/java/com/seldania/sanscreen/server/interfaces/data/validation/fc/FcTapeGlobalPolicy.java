/*
 * A global policy for tape that only accepts FcTapeGlobalPolicyConditions in its constructor, so
 * its overridden getter can return the stored conditions already cast to that type.
 */
package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import java.util.Date;

/**
 * Specialized version of {@link FcGlobalPolicy} that is used for tape validation.
 */
public class FcTapeGlobalPolicy extends FcGlobalPolicy {

    private static final long serialVersionUID = 1L;

    public FcTapeGlobalPolicy(long objId, Date startTime,
            Date endTime, Date createTime, FcTapeGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    @Override
    public FcTapeGlobalPolicyConditions getFcPolicyConditions() {
        return (FcTapeGlobalPolicyConditions) super.getFcPolicyConditions();
    }
}
