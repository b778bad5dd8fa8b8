/*
 * Extends an internal volume record with two attribute holders that are attached after
 * construction: one for snapshot data and one for capacity usage and savings. Each getter forwards
 * to the matching holder. So setDynamicAttribute must be called before the snapshot getters and
 * setCapacityDynamicAttribute before the capacity getters, or a NullPointerException is thrown.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

public class InternalVolumeEx extends InternalVolume {
  private static final long serialVersionUID = 1;

  private InternalVolume.DynamicAttributes dynamicAttribute;
  private InternalVolume.CapacityDynamicAttributes capacityDynamicAttribute;

  /**
   * Passes every argument unchanged to the InternalVolume constructor; both holders stay null
   * until their setters are called.
   */
  public InternalVolumeEx(Long id, Long originId, String identifier, String name, String simpleName, Long storageId, Long storagePoolId, String spaceGuarantee, boolean thinProvisioned, boolean thinProvisioningSupported, boolean dedupeEnabled, boolean compressionEnabled, String status, String type, Long cloneSourceId, String virtualStorage, String head, String protectionType, String ssdCacheEligibility, String uuid, long snapshotAllocatedCapacityMB, long dataAllocatedCapacityMB, long totalAllocatedCapacityMB, long otherAllocatedCapacityMB, float rawToUsableRatio, int changeId, long periodStartTime, long periodEndTime, long createTime, boolean updateBit, boolean removeBit) {
    super(id, originId, identifier, name, simpleName, storageId, storagePoolId, spaceGuarantee, thinProvisioned, thinProvisioningSupported, dedupeEnabled, compressionEnabled, status, type, cloneSourceId, virtualStorage, head, protectionType, ssdCacheEligibility, uuid, snapshotAllocatedCapacityMB, dataAllocatedCapacityMB, totalAllocatedCapacityMB, otherAllocatedCapacityMB, rawToUsableRatio, changeId, periodStartTime, periodEndTime, createTime, updateBit, removeBit);

  }

  /**
   * Replaces the holder used by getSnapshotCount and getLastSnapshotTime; passing null makes those
   * getters throw.
   */
  public void setDynamicAttribute(InternalVolume.DynamicAttributes dynamicAttribute) {
    this.dynamicAttribute = dynamicAttribute;
  }

  /**
   * Replaces the holder behind the four used-capacity getters and the three savings getters.
   */
  public void setCapacityDynamicAttribute(InternalVolume.CapacityDynamicAttributes capacityDynamicAttribute) {
    this.capacityDynamicAttribute = capacityDynamicAttribute;
  }

  public int getSnapshotCount() {
    return dynamicAttribute.getSnapshotCount();
  }

  public long getLastSnapshotTime() {
    return dynamicAttribute.getLastSnapshotTime();
  }

  /**
   * Reports live usage from the holder, while the allocated figures passed to the constructor stay
   * in the superclass.
   */
  public long getSnapshotUsedCapacityMB() {
    return capacityDynamicAttribute.getSnapshotUsedCapacityMB();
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

  public float getDedupeSavings() {
    return capacityDynamicAttribute.getDedupeSavings();
  }

  public float getCompressionSavings() {
    return capacityDynamicAttribute.getCompressionSavings();
  }
}
