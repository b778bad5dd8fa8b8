/*
 * Links an application to a host, reporting ObjectType.HOST and keying the link by host id and
 * application id.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.application;

import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToHostKey;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Relation between an application and a host.
 */
public class ApplicationToHost extends ApplicationToObject {

    private static final long serialVersionUID = 1L;

    public ApplicationToHost(Long id, Long sourceObjectId, Long applicationId, int changeId, long startTime,
            long endTime, long createTime, boolean isCreate, boolean isTerminate) {

        // Host links are never inherited through these constructors; the flag is fixed to false.
        super(id, sourceObjectId, applicationId, false,
                changeId, startTime, endTime, createTime, isCreate, isTerminate);
    }

    public ApplicationToHost(Long id, Long sourceObjectId, Long applicationId) {

        super(id, sourceObjectId, applicationId, false);
    }

    /**
     * Accepts any ApplicationToObject, so converting another link type keeps that link's inherited
     * flag, which may be true.
     */
    public ApplicationToHost(ApplicationToObject other) {

        super(other);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.HOST;
    }

    @Override
    public ApplicationToHostKey getKey() {
        return new ApplicationToHostKey(getSourceObjectId(), getApplicationId());
    }
}
