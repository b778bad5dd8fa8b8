/*
 * Abstract base for global iSCSI policies that requires global policy conditions at construction
 * and returns them under that narrower type.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.util.Date;

public abstract class IscsiGlobalPolicy extends IscsiPolicy {

    private static final long serialVersionUID = 1L;

    public IscsiGlobalPolicy(long objId, Date startTime, Date endTime, Date createTime, IscsiGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    /**
     * The cast succeeds while the stored conditions are global ones; null passes through
     * unchanged.
     */
    @Override
    public IscsiGlobalPolicyConditions getPolicyConditions() {
        return (IscsiGlobalPolicyConditions) super.getPolicyConditions();
    }
}
