/*
 * Extends InternalVolume with two attached holders, one backing the snapshot getters and one
 * backing the capacity and savings getters. Each getter simply returns the matching value from its
 * holder. Objects are built through the full InternalVolume constructor with history fields, and
 * the holders are attached afterwards through the two setters. setDynamicAttribute must be called
 * before getSnapshotCount or getLastSnapshotTime, and setCapacityDynamicAttribute before any
 * capacity or savings getter; otherwise those getters throw NullPointerException.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

public class InternalVolumeEx extends InternalVolume {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setDynamicAttribute is called; it backs getSnapshotCount and getLastSnapshotTime.
     */
    private InternalVolume.DynamicAttributes dynamicAttribute;
    /**
     * Null until setCapacityDynamicAttribute is called; it backs every used, allocated,
     * clone-saved and savings getter below.
     */
    private InternalVolume.CapacityDynamicAttributes capacityDynamicAttribute;

    /**
     * Passes every argument unchanged to InternalVolume; neither holder is set here.
     */
    public InternalVolumeEx(Long id, Long originId, String identifier, String name, String simpleName, Long storageId, Long storagePoolId, String spaceGuarantee, boolean thinProvisioned, boolean thinProvisioningSupported, boolean dedupeEnabled, boolean compressionEnabled, String status, String type, Long cloneSourceId,
            String virtualStorage, String head, String protectionType, String ssdCacheEligibility, String uuid, long snapshotAllocatedCapacityMB, long dataAllocatedCapacityMB, long otherAllocatedCapacityMB, float rawToUsableRatio, int changeId, long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate) {
        super(id, originId, identifier, name, simpleName, storageId, storagePoolId, spaceGuarantee, thinProvisioned, thinProvisioningSupported, dedupeEnabled, compressionEnabled, status, type, cloneSourceId, virtualStorage, head, protectionType, ssdCacheEligibility, uuid,
                snapshotAllocatedCapacityMB, dataAllocatedCapacityMB, otherAllocatedCapacityMB, rawToUsableRatio, changeId, startTime, endTime, createTime, isCreate, isTerminate);
    }

    /**
     * Stores the reference as given, and a later call replaces it.
     */
    public void setDynamicAttribute(InternalVolume.DynamicAttributes dynamicAttribute) {
        this.dynamicAttribute = dynamicAttribute;
    }

    public void setCapacityDynamicAttribute(InternalVolume.CapacityDynamicAttributes capacityDynamicAttribute) {
        this.capacityDynamicAttribute = capacityDynamicAttribute;
    }

    public int getSnapshotCount() {
        return dynamicAttribute.getSnapshotCount();
    }

    public long getLastSnapshotTime() {
        return dynamicAttribute.getLastSnapshotTime();
    }

    public long getSnapshotUsedCapacityMB() {
        return capacityDynamicAttribute.getSnapshotUsedCapacityMB();
    }

    public long getTotalAllocatedMB() {
        return capacityDynamicAttribute.getTotalAllocatedMB();
    }

    public long getDataUsedCapacityMB() {
        return capacityDynamicAttribute.getDataUsedCapacityMB();
    }

    public long getTotalUsedCapacityMB() {
        return capacityDynamicAttribute.getTotalUsedCapacityMB();
    }

    public long getOtherUsedCapacityMB() {
        return capacityDynamicAttribute.getOtherUsedCapacityMB();
    }

    public long getTotalCloneSavedCapacityMB() {
        return capacityDynamicAttribute.getTotalCloneSavedCapacityMB();
    }

    /**
     * The savings figures are floats taken from the capacity holder as they are; nothing is
     * computed in this class.
     */
    public float getDedupeSavings() {
        return capacityDynamicAttribute.getDedupeSavings();
    }

    public float getCompressionSavings() {
        return capacityDynamicAttribute.getCompressionSavings();
    }

}
