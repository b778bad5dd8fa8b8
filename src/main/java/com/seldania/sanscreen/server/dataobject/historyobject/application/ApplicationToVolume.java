/*
 * Records the link between an application and a volume as an application-to-object history entry.
 * Unlike the VM link, the caller chooses the inherited flag. Both value constructors pass it
 * through to the parent with the ids; the full form also passes the change id, the timestamps and
 * the create and terminate flags.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.application;

import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToVolumeKey;
import com.seldania.sanscreen.types.ObjectType;

public class ApplicationToVolume extends ApplicationToObject {

    private static final long serialVersionUID = 1L;

    public ApplicationToVolume(final Long id, final Long sourceObjectId, final Long applicationId,
            final boolean inherited, final int changeId, final long startTime, final long endTime,
            final long createTime, final boolean isCreate, final boolean isTerminate) {
        super(id, sourceObjectId, applicationId, inherited, changeId, startTime, endTime, createTime,
                isCreate, isTerminate);
    }

    public ApplicationToVolume(final Long id, final Long sourceObjectId, final Long applicationId,
            final boolean inherited) {
        super(id, sourceObjectId, applicationId, inherited);
    }

    public ApplicationToVolume(final ApplicationToObject other) {
        super(other);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.VOLUME;
    }

    @Override
    public ApplicationToVolumeKey getKey() {
        // The key is built only from the source object id and the application id, not from the
        // inherited flag or the timestamps.
        return new ApplicationToVolumeKey(getSourceObjectId(), getApplicationId());
    }
}
