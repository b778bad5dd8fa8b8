/*
 * Links an application to a qtree, reporting ObjectType.QTREE; the caller decides whether the link
 * is inherited.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.application;

import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToQtreeKey;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Relation between an application and a qtree.
 */
public class ApplicationToQtree extends ApplicationToObject {

    private static final long serialVersionUID = 1L;

    public ApplicationToQtree(Long id, Long sourceObjectId, Long applicationId, boolean inherited,
            int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, sourceObjectId, applicationId, inherited, changeId, startTime, endTime, createTime, isCreate,
                isTerminate);
    }

    public ApplicationToQtree(Long id, Long sourceObjectId, Long applicationId, boolean inherited) {
        super(id, sourceObjectId, applicationId, inherited);
    }

    /**
     * Copies ids, flag and stored history fields from any ApplicationToObject; the copy's state is
     * CREATED.
     */
    public ApplicationToQtree(ApplicationToObject other) {

        super(other);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.QTREE;
    }

    @Override
    public ApplicationToQtreeKey getKey() {
        // Keyed by qtree id and application id only, so the inherited flag does not affect the key
        // even though it affects equals.
        return new ApplicationToQtreeKey(getSourceObjectId(), getApplicationId());
    }
}
