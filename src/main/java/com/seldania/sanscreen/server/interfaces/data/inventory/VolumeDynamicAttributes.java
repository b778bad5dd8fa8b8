/*
 * Holds three nullable, changeable measurements of a volume: a last access time kept as epoch
 * milliseconds and two capacities in megabytes. Values enter through setters and leave through
 * getters, and one getter also returns the time as a Date. equals and hashCode first use the
 * parent's result and then each of the three fields, treating two nulls as equal.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.io.Serializable;
import java.util.Date;

public class VolumeDynamicAttributes extends DataObject implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // Time stored as milliseconds UTC
    private Long lastKnownAccessTime;
    private Long usedCapacityMB;
    private Long writtenCapacityMB;
    
    public Long getLastKnownAccessTime() {
        return lastKnownAccessTime;
    }
    
    /**
     * Returns null when no time is set. Otherwise it builds a new Date from the stored
     * milliseconds on each call, so a stored value of 0 gives the epoch start.
     */
    public Date getLastKnownAccessTimeDate() {
        if (lastKnownAccessTime == null) {
            return null;
        }
        
        return new Date(lastKnownAccessTime);
    }

    public void setLastKnownAccessTime(Long lastKnownAccessTime) {
        this.lastKnownAccessTime = lastKnownAccessTime;
    }

    public Long getUsedCapacityMB() {
        return usedCapacityMB;
    }

    public void setUsedCapacityMB(Long usedCapacityMB) {
        this.usedCapacityMB = usedCapacityMB;
    }

    public Long getWrittenCapacityMB() {
        return writtenCapacityMB;
    }

    public void setWrittenCapacityMB(Long writtenCapacityMB) {
        this.writtenCapacityMB = writtenCapacityMB;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Parent state is checked before the local fields, so two objects with equal measurements
        // still differ when their inherited state differs.
        if (!super.equals(o)) return false;

        VolumeDynamicAttributes that = (VolumeDynamicAttributes) o;

        // Each field matches when both sides are null or both hold equal Long values. A null on
        // only one side is a mismatch, and the same rule applies to the two capacity fields below.
        if (lastKnownAccessTime != null ? !lastKnownAccessTime.equals(that.lastKnownAccessTime) : that.lastKnownAccessTime != null)
            return false;
        if (usedCapacityMB != null ? !usedCapacityMB.equals(that.usedCapacityMB) : that.usedCapacityMB != null)
            return false;
        if (writtenCapacityMB != null ? !writtenCapacityMB.equals(that.writtenCapacityMB) : that.writtenCapacityMB != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts from the parent's hash, so it covers the same state that equals
        // compares. A null field adds 0, so with all three fields null the result is the parent
        // hash times 31 cubed, which is 29791.
        int result = super.hashCode();
        result = 31 * result + (lastKnownAccessTime != null ? lastKnownAccessTime.hashCode() : 0);
        result = 31 * result + (usedCapacityMB != null ? usedCapacityMB.hashCode() : 0);
        result = 31 * result + (writtenCapacityMB != null ? writtenCapacityMB.hashCode() : 0);
        return result;
    }
}
