/*
 * Base for records that track an object across versions: it stores a change id, start, end and
 * create times, two stored create/terminate flags, and a separate in-memory state (CREATED,
 * UPDATED, UNCHANGED, TERMINATED). The full constructor and clone both put the state at CREATED,
 * and setUpdated and setUnchanged refuse to leave CREATED, so only reset or setObjectStateType can
 * move a new object out of it. isCreateRecord and isTerminateRecord read the stored flags, while
 * isCreate, isTerminate, isUpdate and isChanged read the state.
 */
package com.seldania.sanscreen.server.dataobject.historyobject;

import com.seldania.sanscreen.server.dataobject.DataObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public abstract class HistoryObject extends DataObject implements Cloneable {

    private static final int DEFAULT_CHANGE_ID = 0;
    private static final boolean FLAG_NOT_SET = false;
    private static final long TIME_NOT_SET = 0;

    public enum ObjectStateType {
        CREATED, TERMINATED, UPDATED, UNCHANGED
    }

    private int changeId;
    private long startTime;
    private long endTime;
    private long createTime;
    private boolean isCreate;
    private boolean isTerminate;
    /**
     * Left null by the no-argument constructor; otherwise starts at CREATED.
     */
    private ObjectStateType objectStateType;

    protected HistoryObject(Long id, int changeId, long startTime, long endTime, long createTime,
            boolean isCreate, boolean isTerminate) {
        super(id);
        this.changeId = changeId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createTime = createTime;
        this.isCreate = isCreate;
        this.isTerminate = isTerminate;
        this.objectStateType = ObjectStateType.CREATED;
    }

    /**
     * Starts with change id 0, all three times 0 and both record flags false.
     */
    protected HistoryObject(Long id) {
        this(id, DEFAULT_CHANGE_ID, TIME_NOT_SET, TIME_NOT_SET, TIME_NOT_SET, FLAG_NOT_SET,
                FLAG_NOT_SET);
    }

    protected HistoryObject() {
    }

    @Override
    public HistoryObject clone() throws CloneNotSupportedException {
        // The state is forced back to CREATED after super.clone, so a clone counts as new whatever
        // the original's state was.
        HistoryObject clonedObj = (HistoryObject) super.clone();
        clonedObj.objectStateType = ObjectStateType.CREATED;
        return clonedObj;
    }

    public abstract Key getKey();

    /**
     * Copies the six stored history fields but not the state, so the target keeps its own CREATED,
     * UPDATED, UNCHANGED or TERMINATED status.
     */
    public void copyHistoryAttributes(HistoryObject other) {
        changeId = other.changeId;
        startTime = other.startTime;
        endTime = other.endTime;
        createTime = other.createTime;
        isCreate = other.isCreate;
        isTerminate = other.isTerminate;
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

    public void setUpdated() {
        // Example: a just-constructed object stays CREATED after this call; after reset() it
        // becomes UPDATED.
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

    /**
     * Besides setObjectStateType, the only way out of CREATED: marks the object TERMINATED, after
     * which setUpdated and setUnchanged take effect.
     */
    public void reset() {
        objectStateType = ObjectStateType.TERMINATED;
    }

    /**
     * Every state except UNCHANGED counts as changed, including CREATED and TERMINATED.
     */
    public boolean isChanged() {
        return objectStateType != ObjectStateType.UNCHANGED;
    }

    public void setObjectStateType(ObjectStateType objectStateType) {
        this.objectStateType = objectStateType;
    }

    public ObjectStateType getObjectStateType() {
        return this.objectStateType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistoryObject)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        HistoryObject historyObject = (HistoryObject) o;

        // Equality adds changeId, start and end time and state to the DataObject check; createTime
        // and the two record flags are not compared.
        if (changeId != historyObject.changeId) {
            return false;
        }
        if (endTime != historyObject.endTime) {
            return false;
        }
        if (startTime != historyObject.startTime) {
            return false;
        }
        return objectStateType == historyObject.objectStateType;
    }

    @Override
    public int hashCode() {
        // Uses only the DataObject hash, so objects that differ only in history fields or state
        // hash alike.
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + ", HistoryObject{" + "changeId=" + changeId + ", startTime="
                + startTime + ", endTime=" + endTime + ", createTime=" + createTime
                + ", isCreate=" + isCreate + ", isTerminate=" + isTerminate + ", objectStateType="
                + objectStateType + '}';
    }
}
