/*
 * Links an application to a share, reporting ObjectType.SHARE and keying the link by share id and
 * application id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.application;

import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToShareKey;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Relation between an application and a share.
 */
public class ApplicationToShare extends ApplicationToObject {

    private static final long serialVersionUID = 1L;

    public ApplicationToShare(Long id, Long sourceObjectId, Long applicationId, int changeId,
            long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {

        // The inherited flag is fixed to false for share links built here.
        super(id, sourceObjectId, applicationId, false, changeId, startTime, endTime, createTime,
                isCreate, isTerminate);
    }

    public ApplicationToShare(Long id, Long sourceObjectId, Long applicationId) {

        super(id, sourceObjectId, applicationId, false);
    }

    /**
     * Takes any link type; its inherited flag and stored history fields are copied unchanged, and
     * the copy starts in the CREATED state.
     */
    public ApplicationToShare(ApplicationToObject other) {

        super(other);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.SHARE;
    }

    @Override
    public ApplicationToShareKey getKey() {
        return new ApplicationToShareKey(getSourceObjectId(), getApplicationId());
    }
}
