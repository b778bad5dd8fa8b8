/*
 * Base for links between an application and one other object, identified by the two ids plus an
 * inherited flag on top of the history fields. Each subclass names the linked object's type
 * through getObjectType and builds its own key from the source object id and application id.
 * equals and hashCode depend only on the class, the two ids and the inherited flag.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.application;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToObjectKey;
import com.seldania.sanscreen.types.ObjectType;

/**
 * This class is base abstract class for application to object relations mapping.
 * <p>
 * @see ApplicationToHost
 * @see ApplicationToInternalVolume
 * @see ApplicationToQtree
 * @see ApplicationToPort
 * @see ApplicationToSwitch
 * @see ApplicationToStorage
 * @see ApplicationToShare
 */
public abstract class ApplicationToObject extends HistoryObject {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids start as CommonConstant.LONG_NULL_ID, but every constructor overwrites them with
     * its arguments.
     */
    private Long sourceObjectId = CommonConstant.LONG_NULL_ID;
    private Long applicationId  = CommonConstant.LONG_NULL_ID;
    private boolean inherited;

    protected ApplicationToObject(Long id, Long sourceObjectId, Long applicationId,
            boolean inherited, int changeId, long startTime, long endTime, long createTime,
            boolean isCreate, boolean isTerminate) {

        super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.applicationId = applicationId;
        this.sourceObjectId = sourceObjectId;
        this.inherited = inherited;
    }

    protected ApplicationToObject(Long id, Long sourceObjectId, Long applicationId, boolean inherited) {

        super(id);
        this.applicationId = applicationId;
        this.sourceObjectId = sourceObjectId;
        this.inherited = inherited;
    }

    protected ApplicationToObject(ApplicationToObject other) {

        // Goes through the full constructor, so the copy takes the source's ids, flag and stored
        // history fields but starts in the CREATED state.
        this(other.getId(), other.getSourceObjectId(), other.getApplicationId(), other.isInherited(),
                other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(),
                other.isCreateRecord(), other.isTerminateRecord());
    }

    public Long getSourceObjectId() {
        return sourceObjectId;
    }

    public void setSourceObjectId(Long sourceObjectId) {
        this.sourceObjectId = sourceObjectId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    abstract public ObjectType getObjectType();

    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    @Override
    abstract public ApplicationToObjectKey getKey();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares runtime classes first, so a host link and a port link with the same ids are
        // never equal; unlike Application, it does not consult HistoryObject.equals, so id, times
        // and state are not compared.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ApplicationToObject that = (ApplicationToObject) o;

        if (inherited != that.inherited)
            return false;
        if (!applicationId.equals(that.applicationId))
            return false;
        if (!sourceObjectId.equals(that.sourceObjectId))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal links get equal hashes.
        int result = sourceObjectId.hashCode();
        result = 31 * result + applicationId.hashCode();
        result = 31 * result + (inherited ? 1 : 0);
        return result;
    }
}
