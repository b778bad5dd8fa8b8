/*
 * Extends StoragePool with a CapacityDynamicAttributes holder that supplies the savings and
 * used-capacity values. The constructors pass their arguments to the superclass and leave the
 * holder null. setDynamicAttribute must therefore run before any of the delegating getters or
 * setters, which otherwise throw NullPointerException.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

public class StoragePoolEx extends StoragePool {

	private static final long serialVersionUID = 1L;
	/**
	 * The delegating accessors below read and write through this holder rather than keeping their
	 * own copies in this class.
	 */
	private CapacityDynamicAttributes dynamicAttribute;
	
    @SuppressWarnings("unused")
    private StoragePoolEx()
    {
        // Leaves dynamicAttribute null, as the public constructor does.
        super();
    }

    public StoragePoolEx(Long id, Long originId, String storagePoolId, Long storageId, String name, String type,
            String status, boolean thinProvisioningSupported, boolean dedupeEnabled, boolean compressionEnabled,
            String redundancy, boolean includeDwhInCapacity, boolean virtual, boolean raidGroup, String vendorTier,
            boolean autoTiering, boolean usesSSDCache,
            long snapshotAllocatedCapacityMB, long dataAllocatedCapacityMB, long totalAllocatedCapacityMB,
            long reservedCapacityMB, long otherAllocatedCapacityMB, long physicalDiskCapacityMB,
            float rawToUsableRatio, long softLimitMB, int changeId, long startTime, long endTime, long createTime,
            boolean isCreate, boolean isTerminate)
    {
        // Allocated and reserved capacities go to the superclass. The matching used capacities are
        // not parameters; they are read later from the dynamic attribute holder.
        super(id, originId, storagePoolId, storageId, name, type, status, thinProvisioningSupported, dedupeEnabled,
                compressionEnabled, redundancy, includeDwhInCapacity, virtual, raidGroup, vendorTier, autoTiering, usesSSDCache,
                snapshotAllocatedCapacityMB, dataAllocatedCapacityMB, totalAllocatedCapacityMB, reservedCapacityMB, otherAllocatedCapacityMB, 
                physicalDiskCapacityMB, rawToUsableRatio, softLimitMB, changeId, startTime, endTime, createTime, isCreate, isTerminate);
    }

    public CapacityDynamicAttributes getDynamicAttribute()
	{
		return dynamicAttribute;
	}

	public void setDynamicAttribute(CapacityDynamicAttributes dynamicAttribute)
	{
		// Stores the reference itself, so the setters below write into that same object and any
		// other holder of it sees the change.
		this.dynamicAttribute = dynamicAttribute;
	}

	/**
	 * Each savings accessor delegates straight to the holder, with float values as the holder's
	 * accessors declare them.
	 */
	public float getDedupeSavings() {
		return dynamicAttribute.getDedupeSavings();
	}

	public void setDedupeSavings(float dedupeSavings) {
		dynamicAttribute.setDedupeSavings(dedupeSavings);
	}

	public float getCompressionSavings() {
		return dynamicAttribute.getCompressionSavings();
	}

	public void setCompressionSavings(float compressionSavings) {
		dynamicAttribute.setCompressionSavings(compressionSavings);
	}

	/**
	 * Snapshot, data, total and other each have a used value here that pairs with the allocated
	 * value passed to the constructor.
	 */
	public long getSnapshotUsedCapacityMB() {
		return dynamicAttribute.getSnapshotUsedCapacityMB();
	}

	public void setSnapshotUsedCapacityMB(long snapshotUsedCapacityMB) {
		dynamicAttribute.setSnapshotUsedCapacityMB(snapshotUsedCapacityMB);
	}

	public long getDataUsedCapacityMB() {
		return dynamicAttribute.getDataUsedCapacityMB();
	}

	public void setDataUsedCapacityMB(long dataUsedCapacityMB) {
		dynamicAttribute.setDataUsedCapacityMB(dataUsedCapacityMB);
	}

	public long getTotalUsedCapacityMB() {
		return dynamicAttribute.getTotalUsedCapacityMB();
	}

	public void setTotalUsedCapacityMB(long totalUsedCapacityMB) {
		dynamicAttribute.setTotalUsedCapacityMB(totalUsedCapacityMB);
	}

	public long getOtherUsedCapacityMB() {
		return dynamicAttribute.getOtherUsedCapacityMB();
	}

	public void setOtherUsedCapacityMB(long otherUsedCapacityMB) {
		dynamicAttribute.setOtherUsedCapacityMB(otherUsedCapacityMB);
	}

}
