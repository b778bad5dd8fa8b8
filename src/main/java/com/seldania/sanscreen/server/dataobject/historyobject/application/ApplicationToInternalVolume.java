/*
 * Links an application to an internal volume, reporting ObjectType.INTERNAL_VOLUME; unlike host or
 * port links, the caller chooses whether the link is inherited.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.application;

import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToInternalVolumeKey;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Relation between an application and an internal volume.
 */
public class ApplicationToInternalVolume extends ApplicationToObject {

    private static final long serialVersionUID = 1L;

    public ApplicationToInternalVolume(Long id, Long sourceObjectId, Long applicationId,
            boolean inherited, int changeId, long startTime, long endTime, long createTime,
            boolean isCreate, boolean isTerminate) {
        super(id, sourceObjectId, applicationId, inherited, changeId, startTime, endTime,
                createTime, isCreate, isTerminate);
    }

    public ApplicationToInternalVolume(Long id, Long sourceObjectId, Long applicationId,
            boolean inherited) {
        super(id, sourceObjectId, applicationId, inherited);
    }

    /**
     * Copies ids, inherited flag and stored history fields from any link type; the copy starts in
     * the CREATED state.
     */
    public ApplicationToInternalVolume(ApplicationToObject other) {

        super(other);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.INTERNAL_VOLUME;
    }

    @Override
    public ApplicationToInternalVolumeKey getKey() {
        // The key uses only the volume id and application id, so inherited and direct links to the
        // same volume share a key.
        return new ApplicationToInternalVolumeKey(getSourceObjectId(), getApplicationId());
    }
}
