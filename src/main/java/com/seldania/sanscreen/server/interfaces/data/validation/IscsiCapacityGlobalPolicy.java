/*
 * Global iSCSI policy whose conditions are of the capacity kind; the constructor accepts only that
 * kind.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.util.Date;

public class IscsiCapacityGlobalPolicy extends IscsiGlobalPolicy {

    private static final long serialVersionUID = 1L;

    public IscsiCapacityGlobalPolicy(long objId, Date startTime, Date endTime, Date createTime, IscsiCapacityGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    /**
     * Narrows the inherited getter by cast; it throws ClassCastException if the setter stored
     * conditions of another class.
     */
    @Override
    public IscsiCapacityGlobalPolicyConditions getPolicyConditions() {
        return (IscsiCapacityGlobalPolicyConditions) super.getPolicyConditions();
    }
}
