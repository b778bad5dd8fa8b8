/*
 * Records the link between an application and a virtual machine as an application-to-object
 * history entry. Both value constructors pass false as the inherited flag to the parent, so a link
 * built through them is never marked inherited. The copy constructor keeps whatever the source
 * entry holds.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.application;

import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToVmKey;
import com.seldania.sanscreen.types.ObjectType;

public class ApplicationToVm extends ApplicationToObject {

    private static final long serialVersionUID = 1L;

    public ApplicationToVm(final Long id, final Long sourceObjectId, final Long applicationId, final int changeId,
            final long startTime, final long endTime, final long createTime,
            final boolean isCreate, final boolean isTerminate) {
        super(id, sourceObjectId, applicationId, false, changeId, startTime, endTime, createTime,
                isCreate, isTerminate);
    }

    public ApplicationToVm(final Long id, final Long sourceObjectId, final Long applicationId) {
        super(id, sourceObjectId, applicationId, false);
    }

    public ApplicationToVm(final ApplicationToObject other) {
        super(other);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.HV_VIRTUAL_MACHINE;
    }

    @Override
    public ApplicationToVmKey getKey() {
        // Builds a new key on each call from the source object id and the application id.
        return new ApplicationToVmKey(getSourceObjectId(), getApplicationId());
    }
}
