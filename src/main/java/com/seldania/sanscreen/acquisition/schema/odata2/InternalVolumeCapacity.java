/*
 * Holds the eleven capacity figures of one internal volume, each a Capacity that stays null until
 * its setter runs. Every setter routes its argument through Capacity.create before storing it, and
 * every getter returns the stored reference. InternalVolume owns one instance, created empty in
 * its constructor, and reads these figures when it writes the volume's MB attributes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.util.Capacity;

import java.io.Serializable;

/**
 * Capacity details of an internal volume.
 */
public class InternalVolumeCapacity implements Serializable {
    private Capacity snapshotused;
    private Capacity snapshotAllocated;
    private Capacity dataUsed;
    private Capacity dataAllocated;
    private Capacity totalUsed;
    private Capacity totalAllocated;
    private Capacity rawUsedCapacity;
    private Capacity otherUsedCapacity;
    private Capacity otherAllocatedCapacity;
    /**
     * Despite the MB in its name this holds a Capacity object; the MB_1024 unit is chosen only
     * when InternalVolume writes it.
     */
    private Capacity totalCloneSavedCapacityMB;
    /**
     * Kept apart from totalUsed so that both the device's own figure and totalUsed can be written,
     * as TotalUsedCapacityMB_2 and TotalUsedCapacityMB.
     */
    private Capacity totalUsedCapacityFromDevice;

    /**
     * @return the totalUsedCapacityFromDevice
     */
    public Capacity getTotalUsedCapacityFromDevice() {
        return totalUsedCapacityFromDevice;
    }

    /**
     * @param totalUsedCapacityFromDevice
     *            the totalUsedCapacityFromDevice to set
     */
    public void setTotalUsedCapacityFromDevice(Capacity totalUsedCapacityFromDevice) {
        this.totalUsedCapacityFromDevice = Capacity.create(totalUsedCapacityFromDevice);
    }

    public Capacity getSnapshotUsed() {
        return snapshotused;
    }

    public void setSnapshotused(Capacity snapshotused) {
        this.snapshotused = Capacity.create(snapshotused);
    }

    public Capacity getSnapshotAllocated() {
        return snapshotAllocated;
    }

    public void setSnapshotAllocated(Capacity snapshotAllocated) {
        this.snapshotAllocated = Capacity.create(snapshotAllocated);
    }

    public Capacity getDataUsed() {
        return dataUsed;
    }

    public void setDataUsed(Capacity dataUsed) {
        this.dataUsed = Capacity.create(dataUsed);
    }

    public Capacity getDataAllocated() {
        return dataAllocated;
    }

    public void setDataAllocated(Capacity dataAllocated) {
        this.dataAllocated = Capacity.create(dataAllocated);
    }

    public Capacity getTotalUsed() {
        return totalUsed;
    }

    public void setTotalUsed(Capacity totalUsed) {
        this.totalUsed = Capacity.create(totalUsed);
    }

    public Capacity getTotalAllocated() {
        return totalAllocated;
    }

    public void setTotalAllocated(Capacity totalAllocated) {
        this.totalAllocated = Capacity.create(totalAllocated);
    }

    public Capacity getRawUsedCapacity() {
        return rawUsedCapacity;
    }

    public void setRawUsedCapacity(Capacity rawUsedCapacity) {
        this.rawUsedCapacity = Capacity.create(rawUsedCapacity);
    }

    public Capacity getOtherUsedCapacity() {
        return otherUsedCapacity;
    }

    public void setOtherUsedCapacity(Capacity otherUsedCapacity) {
        this.otherUsedCapacity = Capacity.create(otherUsedCapacity);
    }

    public Capacity getOtherAllocatedCapacity() {
        return otherAllocatedCapacity;
    }

    public void setOtherAllocatedCapacity(Capacity otherAllocatedCapacity) {
        this.otherAllocatedCapacity = Capacity.create(otherAllocatedCapacity);
    }

    public Capacity getTotalCloneSavedCapacityMB() {
        return totalCloneSavedCapacityMB;
    }

    public void setTotalCloneSavedCapacityMB(Capacity totalCloneSavedCapacityMB) {
        this.totalCloneSavedCapacityMB = Capacity.create(totalCloneSavedCapacityMB);
    }
}
