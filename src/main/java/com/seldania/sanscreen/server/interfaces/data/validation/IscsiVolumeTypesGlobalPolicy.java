/*
 * Global iSCSI policy for volume types; its constructor takes only volume types global conditions,
 * which the getter returns by cast.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.util.Date;

public class IscsiVolumeTypesGlobalPolicy extends IscsiGlobalPolicy {

    private static final long serialVersionUID = 1L;

    public IscsiVolumeTypesGlobalPolicy(long objId, Date startTime, Date endTime, Date createTime, IscsiVolumeTypesGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    /**
     * Throws ClassCastException if the setter later stored another conditions class; null is
     * returned as null.
     */
    @Override
    public IscsiVolumeTypesGlobalPolicyConditions getPolicyConditions() {
        return (IscsiVolumeTypesGlobalPolicyConditions) super.getPolicyConditions();
    }
}
