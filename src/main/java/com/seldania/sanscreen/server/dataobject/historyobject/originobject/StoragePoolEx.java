/*
 * Extends the storage pool record so that its savings and used or allocated capacity values live
 * in a separate CapacityDynamicAttributes object rather than in the pool itself. Each capacity
 * getter and setter here forwards to that object. The constructor passes its arguments unchanged
 * to StoragePool and does not set the attribute object. setDynamicAttribute must therefore be
 * called before any forwarding accessor, or that accessor throws NullPointerException.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

/**
 * Storage pool whose capacity values are read from and written to its
 * dynamic attribute.
 */
public class StoragePoolEx extends StoragePool
{

    private static final long serialVersionUID = 1L;

    /**
     * Null until setDynamicAttribute is called. The setter stores the caller's reference, so
     * writes made through this pool's setters also change the object the caller still holds.
     */
    private StoragePool.CapacityDynamicAttributes dynamicAttribute;

    /**
     * Leaves every field at its default, so dynamicAttribute is null here as well.
     */
    @SuppressWarnings("unused")
    private StoragePoolEx()
    {
    }

    /**
     * Forwards every argument in the same order to StoragePool; dynamicAttribute stays null.
     */
    public StoragePoolEx(final Long id,
                         final Long originId,
                         final String storagePoolId,
                         final Long storageId,
                         final String name,
                         final String type,
                         final String status,
                         final boolean thinProvisioningSupported,
                         final boolean dedupeEnabled,
                         final boolean compressionEnabled,
                         final String redundancy,
                         final boolean includeDwhInCapacity,
                         final boolean virtual,
                         final boolean raidGroup,
                         final String vendorTier,
                         final boolean autoTiering,
                         final boolean usesSSDCache,
                         final long snapshotAllocatedCapacityMB,
                         final long dataAllocatedCapacityMB,
                         final long reservedCapacityMB,
                         final long otherAllocatedCapacityMB,
                         final long physicalDiskCapacityMB,
                         final float rawToUsableRatio,
                         final long softLimitMB,
                         final int changeId,
                         final long startTime,
                         final long endTime,
                         final long createTime,
                         final boolean isCreate,
                         final boolean isTerminate)
    {
        super(id,
              originId,
              storagePoolId,
              storageId,
              name,
              type,
              status,
              thinProvisioningSupported,
              dedupeEnabled,
              compressionEnabled,
              redundancy,
              includeDwhInCapacity,
              virtual,
              raidGroup,
              vendorTier,
              autoTiering,
              usesSSDCache,
              snapshotAllocatedCapacityMB,
              dataAllocatedCapacityMB,
              reservedCapacityMB,
              otherAllocatedCapacityMB,
              physicalDiskCapacityMB,
              rawToUsableRatio,
              softLimitMB,
              changeId,
              startTime,
              endTime,
              createTime,
              isCreate,
              isTerminate
        );
    }

    public CapacityDynamicAttributes getDynamicAttribute()
    {
        return dynamicAttribute;
    }

    /**
     * Replaces the whole attribute object; values held in the previous object are no longer
     * reachable through this pool.
     */
    public void setDynamicAttribute(CapacityDynamicAttributes dynamicAttribute)
    {
        this.dynamicAttribute = dynamicAttribute;
    }

    /**
     * Reads the value stored on the attribute object; no pool field is consulted.
     */
    public float getDedupeSavings()
    {
        return dynamicAttribute.getDedupeSavings();
    }

    /**
     * Writes through to the shared attribute object rather than to a pool field.
     */
    public void setDedupeSavings(float dedupeSavings)
    {
        dynamicAttribute.setDedupeSavings(dedupeSavings);
    }

    public float getCompressionSavings()
    {
        return dynamicAttribute.getCompressionSavings();
    }

    public void setCompressionSavings(float compressionSavings)
    {
        dynamicAttribute.setCompressionSavings(compressionSavings);
    }

    public long getSnapshotUsedCapacityMB()
    {
        return dynamicAttribute.getSnapshotUsedCapacityMB();
    }

    public void setSnapshotUsedCapacityMB(long snapshotUsedCapacityMB)
    {
        dynamicAttribute.setSnapshotUsedCapacityMB(snapshotUsedCapacityMB);
    }

    /**
     * Returned as stored on the attribute object. It is not summed from the snapshot, data,
     * reserved and other allocated capacities passed to the constructor.
     */
    public long getTotalAllocatedMB()
    {
        return dynamicAttribute.getTotalAllocatedMB();
    }

    public void setTotalAllocatedMB(long totalAllocatedMB)
    {
        dynamicAttribute.setTotalAllocatedMB(totalAllocatedMB);
    }

    public long getDataUsedCapacityMB()
    {
        return dynamicAttribute.getDataUsedCapacityMB();
    }

    public void setDataUsedCapacityMB(long dataUsedCapacityMB)
    {
        dynamicAttribute.setDataUsedCapacityMB(dataUsedCapacityMB);
    }

    /**
     * Stored independently of getDataUsedCapacityMB, getSnapshotUsedCapacityMB and
     * getOtherUsedCapacityMB; nothing here keeps the total equal to their sum.
     */
    public long getTotalUsedCapacityMB()
    {
        return dynamicAttribute.getTotalUsedCapacityMB();
    }

    public void setTotalUsedCapacityMB(long totalUsedCapacityMB)
    {
        dynamicAttribute.setTotalUsedCapacityMB(totalUsedCapacityMB);
    }

    public long getOtherUsedCapacityMB()
    {
        return dynamicAttribute.getOtherUsedCapacityMB();
    }

    public void setOtherUsedCapacityMB(long otherUsedCapacityMB)
    {
        dynamicAttribute.setOtherUsedCapacityMB(otherUsedCapacityMB);
    }
}
