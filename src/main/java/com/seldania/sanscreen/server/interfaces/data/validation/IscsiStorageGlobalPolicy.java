/*
 * Global iSCSI policy for the storage kind; its constructor takes only storage global conditions,
 * which the getter returns by cast.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.util.Date;

public class IscsiStorageGlobalPolicy extends IscsiGlobalPolicy {

    private static final long serialVersionUID = 1L;

    public IscsiStorageGlobalPolicy(long objId, Date startTime, Date endTime, Date createTime, IscsiStorageGlobalPolicyConditions policyConditions) {
        super(objId, startTime, endTime, createTime, policyConditions);
    }

    /**
     * Throws ClassCastException if the setter later stored another conditions class.
     */
    @Override
    public IscsiStorageGlobalPolicyConditions getPolicyConditions() {
        return (IscsiStorageGlobalPolicyConditions) super.getPolicyConditions();
    }
}
