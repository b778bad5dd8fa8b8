package com.seldania.sanscreen.server.interfaces.data.validation.fc;

import java.util.Date;

/**
 * Specialized version of {@link FcGlobalPolicy} used to represent global or default policy for given
 * volume types.
 */
public class FcVolumeTypesGlobalPolicy extends FcGlobalPolicy {

    private static final long serialVersionUID = 1L;

    /**
     * Pass FcVolumeTypesGlobalPolicyConditions here. The getter's cast throws ClassCastException
     * for any other conditions type.
     */
    public FcVolumeTypesGlobalPolicy(long objId, Date startTime,
            Date endTime, Date createTime, FcVolumeTypesGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    @Override
    public FcVolumeTypesGlobalPolicyConditions getFcPolicyConditions() {
        // Holds only while the stored conditions remain the volume-types subtype.
        return (FcVolumeTypesGlobalPolicyConditions) super.getFcPolicyConditions();
    }
}
