/*
 * Abstract DataObject that adds a validity interval (start and end) and a creation time to each
 * object. The times are held as epoch milliseconds. Each AsDate getter builds a Date lazily and
 * keeps it until the matching setter clears it. Equality and hashing extend the DataObject
 * versions with the three millisecond values only, so the cached Dates never affect them.
 */
package com.seldania.sanscreen.server.interfaces.data;

import java.io.Serializable;
import java.util.Date;

/**
 * This implementation of DataObject adds History support to all
 * of the member elements
 */

@SuppressWarnings({ "serial" })
public abstract class HistoryObject extends DataObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private long startTime;
    // Lazy Date view of startTime; null means it has not been built yet or was cleared by
    // setStartTime.
    private Date cachedStartTime;
    private long endTime;
    private Date cachedEndTime;

    private long createTime;
    private Date cachedCreateTime;

    // Each Date is reduced to millis at once, so none of them may be null, and later changes to
    // the passed Dates do not reach this object.
    public HistoryObject(long objId, Date startTime, Date endTime, Date createTime) {
        super(objId);

        this.startTime = startTime.getTime();
        this.endTime = endTime.getTime();
        this.createTime = createTime.getTime();
    }

    public HistoryObject() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // Clearing the cache keeps getStartTimeAsDate consistent; without this step the old Date
        // would still be returned after the change.
        this.cachedStartTime = null;
    }

    public Date getStartTimeAsDate() {
        // Built on the first call, after which the same Date instance is returned until the start time changes.
        if (cachedStartTime == null) {
            cachedStartTime = new Date(startTime);
        }
        return cachedStartTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Date getEndTimeAsDate() {
        if (cachedEndTime == null) {
            cachedEndTime = new Date(endTime);
        }
        return cachedEndTime;
    }

    // Updates the millis field and discards the Date field built earlier.
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        this.cachedEndTime = null;
    }

    public long getCreateTime() {
        return createTime;
    }

    // Follows the same lazy pattern as the other two Date getters. For example, a createTime of
    // 1000 first yields a Date one second after the epoch, and that same instance is returned on
    // every later call.
    public Date getCreateTimeAsDate() {
        if (cachedCreateTime == null) {
            cachedCreateTime = new Date(createTime);
        }

        return cachedCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        this.cachedCreateTime = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        HistoryObject that = (HistoryObject) o;

        if (createTime != that.createTime)
            return false;
        if (endTime != that.endTime)
            return false;
        if (startTime != that.startTime)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Cached fields print as null until their AsDate getter has been called, so two equal
        // objects can print differently.
        return super.toString() + ", " + "HistoryObject{" +
               "startTime=" + startTime +
               ", cachedStartTime=" + cachedStartTime +
               ", endTime=" + endTime +
               ", cachedEndTime=" + cachedEndTime +
               ", createTime=" + createTime +
               ", cachedCreateTime=" + cachedCreateTime +
               '}';
    }
}
