/*
 * Holds one quota record: its type, the user or group it targets, the internal volume or qtree it
 * applies to, hard and soft limits on file count and capacity, a capacity threshold, and current
 * usage. Capacities and the threshold are in megabytes, as their names say. It is a setter-filled
 * holder with no checks between limits and usage and no equals or hashCode of its own.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.nas;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

/**
 * Class representing a Quota of type: user, group, qtree or export quota
 *
 */
public class Quota extends HistoryObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a free-form string rather than an enum, so any value is accepted.
     */
    private String type;

    private String userOrGroupTarget; // (in case type is user or group)

    /**
     * Both ids are boxed and stay null until set, unlike the primitive limits and counters below.
     */
    private Long internalVolumeId;
    private Long qtreeId;

    /**
     * Primitive limits read 0 when never set, the same as an explicit zero limit; nothing checks
     * that soft limits stay at or below hard ones.
     */
    private long hardFileLimit;

    private long softFileLimit;

    private long hardCapacityLimitMB;

    private long softCapacityLimitMB;

    private long thresholdMB;

    // # used files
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

    /**
     * usedFiles is an int while the file limits are long, so a count above Integer.MAX_VALUE
     * (2147483647) cannot be stored even though a limit that large can.
     */
    public void setUsedFiles(int usedFiles) {
        this.usedFiles = usedFiles;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, except that usedCapacityMB comes before
        // usedFiles.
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
