/*
 * Holds one storage pool's inventory record as a serializable HistoryObject, with name, type,
 * flags, capacity figures in megabytes and tier settings, each read and written through plain
 * accessors. Setters do no validation. The raw-capacity getters treat -1 in
 * totalAllocatedCapacityMB or totalUsedCapacityMB, and 0 in rawToUsableRatio, as unknown and then
 * return -1. getRawUsedCapacityMB makes its first check by calling getRawAllocatedCapacityMB.
 * Equality and hashing cover every field declared here together with whatever HistoryObject.equals
 * and hashCode cover, so two pools match only when all recorded values match.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

public class StoragePool extends HistoryObject implements StorageElement, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a primitive, so getStorageId boxes it and never returns null; a pool whose id was
     * never set reports 0.
     */
    private long storageId;
    private String name;
    private String type;
    private boolean isVirtual;
    private boolean thinProvisioningSupported;
    /**
     * A value of -1 here makes getRawAllocatedCapacityMB, and through it getRawUsedCapacityMB,
     * return -1.
     */
    private long totalAllocatedCapacityMB; // in MB
    /**
     * A value of -1 here makes getRawUsedCapacityMB return -1.
     */
    private long totalUsedCapacityMB; // in MB
    private long snapshotAllocatedCapacityMB; // in MB
    private long snapshotUsedCapacityMB; // in MB
    private long otherUsedCapacityMB; // in MB
    private long otherAllocatedCapacityMB; // in MB
    /**
     * Multiplied by totalUsedCapacityMB to give the raw used capacity; a value of 0 makes both
     * raw-capacity getters return -1.
     */
    private float rawToUsableRatio;
    private long softLimitMB; // in MB
    private String redundancy;
    private String status;
    /**
     * Returned unchanged as the raw allocated capacity when getRawAllocatedCapacityMB finds no
     * reason to return -1.
     */
    private long physicalDiskCapacityMB;
    private String vendorTier;
    private boolean usesFlashPools;
    private boolean autoTiering;

    @Override
    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @Override
    public String getType()
    {
        return type;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    /**
     * Exact, case-sensitive match on the literal RAID_GROUP; calling equals on the constant means
     * a null type yields false instead of throwing.
     */
    public boolean isTypeRAID()
    {
        return "RAID_GROUP".equals( type );
    }

    public boolean isVirtual()
    {
        return isVirtual;
    }

    public void setVirtual( boolean isVirtual )
    {
        this.isVirtual = isVirtual;
    }

    public long getTotalAllocatedCapacityMB()
    {
        return totalAllocatedCapacityMB;
    }

    public void setTotalAllocatedCapacityMB( long capacity )
    {
        this.totalAllocatedCapacityMB = capacity;
    }

    public long getTotalUsedCapacityMB()
    {
        return totalUsedCapacityMB;
    }

    public void setTotalUsedCapacityMB( long usedCapacity )
    {
        this.totalUsedCapacityMB = usedCapacity;
    }

    public long getSnapshotAllocatedCapacityMB()
    {
        return snapshotAllocatedCapacityMB;
    }

    public void setSnapshotAllocatedCapacityMB( long snapshotAllocatedCapacityMB )
    {
        this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
    }

    public long getSnapshotUsedCapacityMB()
    {
        return snapshotUsedCapacityMB;
    }

    public void setSnapshotUsedCapacityMB( long snapshotUsedCapacityMB )
    {
        this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
    }

    public long getOtherUsedCapacityMB()
    {
        return otherUsedCapacityMB;
    }

    public void setOtherUsedCapacityMB( long otherUsedCapacityMB )
    {
        this.otherUsedCapacityMB = otherUsedCapacityMB;
    }

    public long getOtherAllocatedCapacityMB()
    {
        return otherAllocatedCapacityMB;
    }

    public void setOtherAllocatedCapacityMB( long otherAllocatedCapacityMB )
    {
        this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
    }

    public float getRawToUsableRatio()
    {
        return rawToUsableRatio;
    }

    public void setRawToUsableRatio( float rawToUsableRatio )
    {
        this.rawToUsableRatio = rawToUsableRatio;
    }

    public String getRedundancy()
    {
        return redundancy;
    }

    public void setRedundancy( String redundancy )
    {
        this.redundancy = redundancy;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    /**
     * Autoboxes the primitive field into a Long to satisfy the overridden signature, so the result
     * is never null.
     */
    @Override
    public Long getStorageId()
    {
        return storageId;
    }

    public void setStorageId( long storageId )
    {
        this.storageId = storageId;
    }

    public boolean isThinProvisioningSupported()
    {
        return thinProvisioningSupported;
    }

    public void setThinProvisioningSupported( boolean thinProvisioningSupported )
    {
        this.thinProvisioningSupported = thinProvisioningSupported;
    }

    public long getPhysicalDiskCapacityMB()
    {
        return physicalDiskCapacityMB;
    }

    public void setPhysicalDiskCapacityMB( long physicalDiskCapacityMB )
    {
        this.physicalDiskCapacityMB = physicalDiskCapacityMB;
    }

    public String getVendorTier()
    {
        return vendorTier;
    }

    public void setVendorTier( String vendorTier )
    {
        this.vendorTier = vendorTier;
    }

    public boolean isUsesFlashPools()
    {
        return usesFlashPools;
    }

    public void setUsesFlashPools( boolean usesFlashPools )
    {
        this.usesFlashPools = usesFlashPools;
    }

    public boolean isAutoTiering()
    {
        return autoTiering;
    }

    public void setAutoTiering( boolean autoTiering )
    {
        this.autoTiering = autoTiering;
    }

    public long getSoftLimitMB()
    {
        return softLimitMB;
    }

    public void setSoftLimitMB( long softSizeLimitMB )
    {
        this.softLimitMB = softSizeLimitMB;
    }
    
    /**
     * Requires exactly the same runtime class, so a subclass instance never equals a plain
     * StoragePool, and then requires HistoryObject.equals to pass before any of this class's own
     * fields are compared. Float.compare is used for the ratio, so NaN matches NaN while 0.0 and
     * -0.0 differ. Strings are compared null-safely, and two nulls count as equal. Any field added
     * to the class must be compared here and folded into hashCode so that the two stay consistent.
     */
    @Override
    public boolean equals( Object o )
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals( o ))
            return false;

        StoragePool that = (StoragePool) o;

        if (Float.compare( that.rawToUsableRatio, rawToUsableRatio ) != 0)
            return false;
        if (storageId != that.storageId)
            return false;
        if (isVirtual != that.isVirtual)
            return false;
        if (thinProvisioningSupported != that.thinProvisioningSupported)
            return false;
        if (totalAllocatedCapacityMB != that.totalAllocatedCapacityMB)
            return false;
        if (totalUsedCapacityMB != that.totalUsedCapacityMB)
            return false;
        if (snapshotAllocatedCapacityMB != that.snapshotAllocatedCapacityMB)
            return false;
        if (snapshotUsedCapacityMB != that.snapshotUsedCapacityMB)
            return false;
        if (otherUsedCapacityMB != that.otherUsedCapacityMB)
            return false;
        if (otherAllocatedCapacityMB != that.otherAllocatedCapacityMB)
            return false;
        if (otherAllocatedCapacityMB != that.otherAllocatedCapacityMB)
            return false;
        if (name != null ? !name.equals( that.name ) : that.name != null)
            return false;
        if (redundancy != null ? !redundancy.equals( that.redundancy ) : that.redundancy != null)
            return false;
        if (status != null ? !status.equals( that.status ) : that.status != null)
            return false;
        if (type != null ? !type.equals( that.type ) : that.type != null)
            return false;
        if (physicalDiskCapacityMB != that.physicalDiskCapacityMB)
            return false;
        if (vendorTier != null ? !vendorTier.equals( that.vendorTier ) : that.vendorTier != null)
            return false;
        if (usesFlashPools != that.usesFlashPools)
            return false;
        if (autoTiering != that.autoTiering)
            return false;
        if (softLimitMB != that.getSoftLimitMB())
            return false;

        return true;
    }

    /**
     * Starts from the inherited hash and folds in each field with the usual multiply-by-31 step,
     * covering the same fields that equals compares. Longs are folded as high word XOR low word,
     * so a storageId of 5 contributes 5, while 4294967297 (2^32 + 1) contributes 1 ^ 1 = 0.
     * Booleans add 1231 or 1237, and a null string adds 0, which matches the wrapper types' own
     * hash codes.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (int) (storageId ^ (storageId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (isVirtual ? 1231 : 1237);
        result = 31 * result + (thinProvisioningSupported ? 1231 : 1237);
        result = 31 * result + (int) (totalAllocatedCapacityMB ^ (totalAllocatedCapacityMB >>> 32));
        result = 31 * result + (int) (totalUsedCapacityMB ^ (totalUsedCapacityMB >>> 32));
        result = 31 * result + (int) (snapshotAllocatedCapacityMB ^ (snapshotAllocatedCapacityMB >>> 32));
        result = 31 * result + (int) (snapshotUsedCapacityMB ^ (snapshotUsedCapacityMB >>> 32));
        result = 31 * result + (int) (otherUsedCapacityMB ^ (otherUsedCapacityMB >>> 32));
        result = 31 * result + (int) (otherAllocatedCapacityMB ^ (otherAllocatedCapacityMB >>> 32));
        // Both zeros contribute 0 here, and any other ratio contributes its IEEE bit pattern, so
        // pools that are equal under Float.compare always hash alike.
        result = 31 * result + (rawToUsableRatio != +0.0f ? Float.floatToIntBits( rawToUsableRatio ) : 0);
        result = 31 * result + (redundancy != null ? redundancy.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (int) (physicalDiskCapacityMB ^ (physicalDiskCapacityMB >>> 32));
        result = 31 * result + (vendorTier != null ? vendorTier.hashCode() : 0);
        result = 31 * result + (usesFlashPools ? 1231 : 1237);
        result = 31 * result + (autoTiering ? 1231 : 1237);
        result = 31 * result + (int) (softLimitMB ^ (softLimitMB >>> 32));

        return result;
    }

    /**
     * Returns -1 as an unavailable marker when the pool is virtual, has a ratio of 0, or has an
     * allocated capacity of -1. Otherwise it reports physicalDiskCapacityMB as it is, without
     * applying the ratio. For example, a non-virtual pool with ratio 1.5, allocated capacity 1000
     * and physical capacity 1600 yields 1600, while the same pool marked virtual yields -1.
     */
    public long getRawAllocatedCapacityMB()
    {
        long rawCapacity;
        if (isVirtual || rawToUsableRatio == 0 || totalAllocatedCapacityMB == -1)
        {
            rawCapacity = -1;
        }
        else
        {
            rawCapacity = physicalDiskCapacityMB;
        }
        return rawCapacity;
    }

    /**
     * Checks getRawAllocatedCapacityMB first, so every case that blanks the allocated figure also
     * yields -1 here, including a negative physical capacity. Otherwise it scales
     * totalUsedCapacityMB by the ratio and truncates toward zero: a ratio of 1.25 with 800 MB used
     * gives 1000, and a ratio of 1.3 with 7 MB used gives 9.1, returned as 9.
     */
    public long getRawUsedCapacityMB()
    {
        long rawUnusedCapacity;
        if (getRawAllocatedCapacityMB() < 0)
        {
            rawUnusedCapacity = -1;
        }
        else if (rawToUsableRatio == 0 || totalUsedCapacityMB == -1)
        {
            rawUnusedCapacity = -1;
        }
        else
        {
            // The product is computed in single-precision float, so used capacities above 16777216
            // MB (2^24) can lose low-order megabytes before the cast back to long.
            rawUnusedCapacity = (long) (rawToUsableRatio * totalUsedCapacityMB);
        }
        return rawUnusedCapacity;
    }

    /**
     * Prints the soft limit under the key softSizeLimitMB rather than the field name, which
     * matters to anything that parses these strings; physicalDiskCapacityMB is not included.
     */
    @Override
    public String toString()
    {
        return "StoragePool{" + "storageId=" + storageId + ", name='" + name + '\'' + ", type='" + type + '\''
                        + ", virtual=" + isVirtual + ", thinProvisioningSupported=" + thinProvisioningSupported
                        + ", totalAllocatedCapacityMB=" + totalAllocatedCapacityMB + ", totalUsedCapacityMB="
                        + totalUsedCapacityMB + ", snapshotAllocatedCapacityMB=" + snapshotAllocatedCapacityMB
                        + ", snapshotUsedCapacityMB=" + snapshotUsedCapacityMB + ", otherUsedCapacityMB="
                        + otherUsedCapacityMB + ", otherAllocatedCapacityMB=" + otherAllocatedCapacityMB
                        + ", rawToUsableRatio=" + rawToUsableRatio + ", redundancy='" + redundancy + '\''
                        + ", status='" + status + '\'' + ", vendorTier='" + vendorTier + '\'' + ", usesFlashPools="
                        + usesFlashPools + ", autoTiering=" + autoTiering + ", softSizeLimitMB=" + softLimitMB + '}';
    }
}
