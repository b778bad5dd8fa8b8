/*
 * Client-facing view of a migration task: a persisted MigrationTaskData row paired with the set of
 * object ids the task covers. The first constructor flattens per-object rows into ids, the second
 * builds a fresh row in SUCCESS status and PREPARATION state, and the third copies a caller's set.
 * Most getters delegate to the row, so a null row makes them throw, and equality and hashing use
 * the row alone.
 */
package com.seldania.sanscreen.server.migration.query.data;

import com.seldania.sanscreen.server.migration.sessions.MigrationException;
import com.seldania.sanscreen.server.migration.tables.data.MigrationTaskData;
import com.seldania.sanscreen.server.migration.tables.data.MigrationTaskObjectIdData;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MigrationTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private MigrationTaskData migrationTaskData;

    /**
     * Starts empty so the first and third constructors can add into it; the second constructor and
     * setObjectIds replace it with the caller's set itself, so later changes to that set show
     * here.
     */
    Set<Long> objectIds = new HashSet<Long>();

    public MigrationTask(MigrationTaskData migrationTaskData, List<MigrationTaskObjectIdData> migrationTaskObjectIdDatas) {
        this.migrationTaskData = migrationTaskData;
        // Duplicate object ids collapse, so rows with object ids 5, 5 and 7 leave the set {5, 7}.
        for (MigrationTaskObjectIdData migrationTaskObjectIdData : migrationTaskObjectIdDatas) {
            this.objectIds.add(new Long(migrationTaskObjectIdData.getObjectId()));
        }

    }

    public MigrationTask(MigrationTaskType taskType, String name, long startTime, long endTime, String owner, String comments, String ticketNum,
            Set<Long> objectIds) {
        this.migrationTaskData = new MigrationTaskData(taskType, name, startTime, endTime, MigrationTaskStatusType.SUCCESS,
                MigrationTaskStateType.PREPARATION, owner, comments, ticketNum);
        this.objectIds = objectIds;
    }

    /**
     * Copies the ids, so the caller's set stays independent of this task; a null set throws
     * NullPointerException from addAll.
     */
    public MigrationTask(MigrationTaskData migrationTaskData, Set<Long> objectIds) {
        this.migrationTaskData = migrationTaskData;
        this.objectIds.addAll(objectIds);
    }

    public String getEncoderData(String encoderDataKey) throws MigrationException
    {
    	String encodedDataJSO = "error";
    	
    	return encodedDataJSO;
    }

    public MigrationTaskData getMigrationTaskData() {
        return migrationTaskData;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Long> getObjectIds() {
        return objectIds;
    }

    public void setObjectIds(Set<Long> objectIds) {
        this.objectIds = objectIds;
    }

    public long getId() {
        return migrationTaskData.getId();
    }

    public MigrationTaskType getTaskType() {
        return migrationTaskData.getTaskType();
    }

    public String getSnapshotLabel() {
        return migrationTaskData.getSnapshotLabel();
    }

    public long getSnapshotTime() {
        return migrationTaskData.getSnapshotTime();
    }

    public String getName() {
        return migrationTaskData.getName();
    }

    public long getStartTime() {
        return migrationTaskData.getStartTime();
    }

    public long getEndTime() {
        return migrationTaskData.getEndTime();
    }

    public MigrationTaskStatusType getStatus() {
        return migrationTaskData.getStatus();
    }

    public MigrationTaskStateType getState() {
        return migrationTaskData.getState();
    }

    public String getOwner() {
        return migrationTaskData.getOwner();
    }

    public String getComments() {
        return migrationTaskData.getComments();
    }

    public String getTicketNum() {
        return migrationTaskData.getTicketNum();
    }

    /**
     * Object ids are ignored: two tasks wrapping equal rows are equal even if their id sets
     * differ, which keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MigrationTask that = (MigrationTask) o;

        if (migrationTaskData != null ? !migrationTaskData.equals(that.migrationTaskData) : that.migrationTaskData != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return migrationTaskData != null ? migrationTaskData.hashCode() : 0;
    }
}
