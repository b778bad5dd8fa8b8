/*
 * One link between a migration task id and an object id; MigrationTask reads the object ids out of
 * a list of these. Equality and hashing use both ids.
 */
package com.seldania.sanscreen.server.migration.tables.data;

import java.io.Serializable;

public class MigrationTaskObjectIdData implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Package-private and mutable; changing either id after the object is in a hash set or map
     * changes its hash and strands it there.
     */
    long taskId;
    long objectId;

    public MigrationTaskObjectIdData(long taskId, long objectId)
    {
        this.taskId = taskId;
        this.objectId = objectId;
    }

    public MigrationTaskObjectIdData(MigrationTaskObjectIdData migrationTaskObjectIdData) {
        this.taskId = migrationTaskObjectIdData.taskId;
        this.objectId = migrationTaskObjectIdData.objectId;
    }

    public long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(long taskId)
    {
        this.taskId = taskId;
    }

    public long getObjectId()
    {
        return objectId;
    }

    public void setObjectId(long objectId)
    {
        this.objectId = objectId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MigrationTaskObjectIdData that = (MigrationTaskObjectIdData) o;

        if (objectId != that.objectId) {
            return false;
        }
        if (taskId != that.taskId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR of its high and low halves, then combines them with
        // 29: taskId 1 and objectId 2 give 29 * 1 + 2 = 31.
        int result = (int) (taskId ^ (taskId >>> 32));
        result = 29 * result + (int) (objectId ^ (objectId >>> 32));
        return result;
    }
}
