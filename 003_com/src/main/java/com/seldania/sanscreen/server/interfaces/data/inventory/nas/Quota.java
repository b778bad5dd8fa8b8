/*
 * A persistent entity for one quota: its type and user-or-group target as text, the internal
 * volume and qtree ids it applies to, hard and soft limits on file count and capacity, a
 * threshold, and current usage. Every accessor stores or returns its field unchanged, so nothing
 * here checks that soft limits stay below hard ones or that usage stays within them; callers own
 * those rules.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.nas;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

import javax.persistence.Entity;

@Entity
public class Quota extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String userOrGroupTarget;
    /**
     * Boxed ids may be null; the numeric limits and usage fields below are primitives and read as
     * 0 when never set.
     */
    private Long internalVolumeId;
    private Long qtreeId;
    private long hardFileLimit;
    private long softFileLimit;
    /**
     * Capacity limits, threshold and used capacity all carry the MB suffix, so they are read in
     * the same unit, e.g. usedCapacityMB 900 against hardCapacityLimitMB 1000 leaves 100 below the
     * hard limit.
     */
    private long hardCapacityLimitMB;
    private long softCapacityLimitMB;
    private long thresholdMB;
    /**
     * An int, so usedFiles holds at most 2147483647, a narrower range than the long file limits.
     */
    private int usedFiles;
    private long usedCapacityMB;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getInternalVolumeId() {
        return internalVolumeId;
    }

    public void setInternalVolumeId(Long internalVolumeId) {
        this.internalVolumeId = internalVolumeId;
    }

    public Long getQtreeId() {
        return qtreeId;
    }

    public void setQtreeId(Long qtreeId) {
        this.qtreeId = qtreeId;
    }

    public long getHardFileLimit() {
        return hardFileLimit;
    }

    public void setHardFileLimit(long hardFileLimit) {
        this.hardFileLimit = hardFileLimit;
    }

    public long getSoftFileLimit() {
        return softFileLimit;
    }

    public void setSoftFileLimit(long softFileLimit) {
        this.softFileLimit = softFileLimit;
    }

    public long getHardCapacityLimitMB() {
        return hardCapacityLimitMB;
    }

    public void setHardCapacityLimitMB(long hardCapacityLimitMB) {
        this.hardCapacityLimitMB = hardCapacityLimitMB;
    }

    public long getSoftCapacityLimitMB() {
        return softCapacityLimitMB;
    }

    public void setSoftCapacityLimitMB(long softCapacityLimitMB) {
        this.softCapacityLimitMB = softCapacityLimitMB;
    }

    public long getThresholdMB() {
        return thresholdMB;
    }

    public void setThresholdMB(long thresholdMB) {
        this.thresholdMB = thresholdMB;
    }

    public String getUserOrGroupTarget() {
        return userOrGroupTarget;
    }

    public void setUserOrGroupTarget(String userOrGroupTarget) {
        this.userOrGroupTarget = userOrGroupTarget;
    }

    public long getUsedCapacityMB() {
        return usedCapacityMB;
    }

    public void setUsedCapacityMB(long usedCapacityMB) {
        this.usedCapacityMB = usedCapacityMB;
    }

    public int getUsedFiles() {
        return usedFiles;
    }

    public void setUsedFiles(int usedFiles) {
        this.usedFiles = usedFiles;
    }

    @Override
    public String toString() {
        // Prints every field declared here; inherited state is not included.
        return "Quota{" +
               "type='" + type + '\'' +
               ", userOrGroupTarget='" + userOrGroupTarget + '\'' +
               ", internalVolumeId=" + internalVolumeId +
               ", qtreeId=" + qtreeId +
               ", hardFileLimit=" + hardFileLimit +
               ", softFileLimit=" + softFileLimit +
               ", hardCapacityLimitMB=" + hardCapacityLimitMB +
               ", softCapacityLimitMB=" + softCapacityLimitMB +
               ", thresholdMB=" + thresholdMB +
               ", usedCapacityMB=" + usedCapacityMB +
               ", usedFiles=" + usedFiles +
               '}';
    }
}
