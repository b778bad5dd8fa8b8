/*
 * Base for time-versioned data objects. Each carries a change id, start, end and create times,
 * create/terminate record flags, and an in-memory state (CREATED, UPDATED, UNCHANGED, TERMINATED).
 * The flags and the state are separate: isCreateRecord and isTerminateRecord read the flags, while
 * isCreate, isTerminate and isUpdate read the state. The state starts as CREATED in the id
 * constructors and after clone. setUpdated and setUnchanged never leave CREATED, so only reset or
 * setObjectStateType move a created object out of it. Subclasses supply the key that identifies
 * the object.
 */
package com.seldania.sanscreen.server.dataobject.historyobject;

import com.seldania.sanscreen.server.dataobject.DataObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public abstract class HistoryObject extends DataObject implements Cloneable {

    private static final int    DEFAULT_CHANGE_ID         = 0;
    private static final long   TIME_NOT_SET              = 0L;
    private static final boolean FLAG_NOT_SET = false;

    private int                 changeId;
    private long                startTime;
    private long                endTime;
    private long                createTime;
    private boolean             isCreate;
    private boolean             isTerminate;
    private ObjectStateType     objectStateType;

    /**
     * Every object built through this constructor, including through the id-only one, starts in
     * CREATED.
     */
    protected HistoryObject(Long id, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id);
        this.changeId = changeId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createTime = createTime;
        this.isCreate = isCreate;
        this.isTerminate = isTerminate;
        objectStateType = ObjectStateType.CREATED;
    }

    protected HistoryObject(Long id){
        this(id, DEFAULT_CHANGE_ID, TIME_NOT_SET, TIME_NOT_SET, TIME_NOT_SET, FLAG_NOT_SET, FLAG_NOT_SET);
    }

    /**
     * Leaves objectStateType null and all numeric fields zero. isChanged reports true for a null
     * state.
     */
    protected HistoryObject() {
    }

    @Override
    public HistoryObject clone() throws CloneNotSupportedException {
        HistoryObject clonedObj = (HistoryObject) super.clone();
        // Copies start as CREATED whatever the source's state was, so a clone always counts as
        // changed.
        clonedObj.objectStateType = ObjectStateType.CREATED;
        return clonedObj;
    }

    public abstract Key getKey();

    /**
     * Copies the six history fields but neither the id nor objectStateType, so the receiver keeps
     * its own state.
     */
    public void copyHistoryAttributes(HistoryObject other){
        this.changeId = other.changeId;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.createTime = other.createTime;
        this.isCreate = other.isCreate;
        this.isTerminate = other.isTerminate;
    }
    public int getChangeId() {
        return changeId;
    }

    public void setChangeId(int changeId) {
        this.changeId = changeId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Example: a CREATED object stays CREATED, while one reset to TERMINATED becomes UPDATED.
     */
    public void setUpdated() {
        if (objectStateType != ObjectStateType.CREATED) {
            objectStateType = ObjectStateType.UPDATED;
        }
    }

    public void setUnchanged() {
        if (objectStateType != ObjectStateType.CREATED) {
            objectStateType = ObjectStateType.UNCHANGED;
        }
    }

    public boolean isCreateRecord() {
        return isCreate;
    }

    public boolean isTerminateRecord() {
        return isTerminate;
    }

    public void setIsCreateRecord(boolean isCreate) {
        this.isCreate = isCreate;
    }

    public void setIsTerminateRecord(boolean isTerminate) {
        this.isTerminate = isTerminate;
    }

    public boolean isCreate() {
        return objectStateType == ObjectStateType.CREATED;
    }

    public boolean isTerminate() {
        return objectStateType == ObjectStateType.TERMINATED;
    }

    public boolean isUpdate() {
        return objectStateType == ObjectStateType.UPDATED;
    }

    public void reset() {
        objectStateType = ObjectStateType.TERMINATED;
    }

    /**
     * True for CREATED, UPDATED, TERMINATED and a null state. Only UNCHANGED counts as unchanged.
     */
    public boolean isChanged() {
        return objectStateType != ObjectStateType.UNCHANGED;
    }

    public void setObjectStateType(ObjectStateType objectStateType) {
        this.objectStateType = objectStateType;
    }

    public ObjectStateType getObjectStateType() {
        return objectStateType;
    }

    /**
     * Adds changeId, start time, end time and state to the DataObject check. createTime and both
     * record flags are ignored.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistoryObject)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final HistoryObject historyObject = (HistoryObject) o;
        return changeId == historyObject.changeId && endTime == historyObject.endTime && startTime == historyObject.startTime
                && objectStateType == historyObject.objectStateType;
    }

    /**
     * Uses only the DataObject hash. Equal objects must already pass the DataObject equality, so
     * they still share a hash.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + ", HistoryObject{" + "changeId=" + changeId + ", startTime=" + startTime + ", endTime=" + endTime
                + ", createTime=" + createTime + ", isCreate=" + isCreate + ", isTerminate=" + isTerminate + ", objectStateType=" + objectStateType + '}';
    }

    public enum ObjectStateType {
        CREATED, TERMINATED, UPDATED, UNCHANGED
    }

}
