/*
 * Holds the inventory attributes of one storage pool as a history-tracked persistent entity and
 * derives raw capacities from them. Capacities are kept in MB. The raw-capacity methods treat -1
 * in the total allocated or total used capacity as "not available". getRawUsedCapacityMB first
 * calls getRawAllocatedCapacityMB, so whenever the raw allocated capacity is -1 the raw used
 * capacity is -1 as well. equals, hashCode and toString are built from the stored fields; equals
 * and hashCode also defer to HistoryObject for inherited state.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;

import javax.persistence.Entity;

/**
 * Most members are plain field accessors. isTypeRAID, getRawAllocatedCapacityMB and
 * getRawUsedCapacityMB read several fields at once, so setting one field can change their answers.
 */
@Entity
public class StoragePool extends HistoryObject implements StorageElement, Serializable {

	private static final long serialVersionUID = 1L;
	
	private long storageId;
	private String name;
	private String type;
	private boolean isVirtual;
	private boolean thinProvisioningSupported;
	
	/**
	 * Totals in MB. A value of -1 here makes the raw-capacity getters return -1 instead of a
	 * computed value.
	 */
	private long totalAllocatedCapacityMB;
	private long totalUsedCapacityMB;
	
	private long snapshotAllocatedCapacityMB;
	private long snapshotUsedCapacityMB;
	
	private long otherUsedCapacityMB;
	private long otherAllocatedCapacityMB;
	
	/**
	 * Multiplier from usable to raw capacity. A value of 0 makes both raw-capacity getters return
	 * -1. Because it is a float, equals compares it with Float.compare rather than ==.
	 */
	private float rawToUsableRatio;
	private long softLimitMB;
	private String redundancy;
	private String status;
	
	/**
	 * Returned unchanged as the raw allocated capacity when the raw conditions hold; it is not
	 * scaled by rawToUsableRatio.
	 */
	private long physicalDiskCapacityMB;
	private String vendorTier;
	private boolean usesFlashPools;
	private boolean autoTiering;
	
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Case-sensitive exact match on the type string. A null type gives false, because equals is
	 * called on the constant.
	 */
	public boolean isTypeRAID() {
		return "RAID_GROUP".equals(type);
	}
	public boolean isVirtual() {
		return isVirtual;
	}
	public void setVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}
	
	public long getTotalAllocatedCapacityMB() {
		return totalAllocatedCapacityMB;
	}
	public void setTotalAllocatedCapacityMB(long capacity) {
		this.totalAllocatedCapacityMB = capacity;
	}
	
	public long getTotalUsedCapacityMB() {
		return totalUsedCapacityMB;
	}
	public void setTotalUsedCapacityMB(long usedCapacity) {
		this.totalUsedCapacityMB = usedCapacity;
	}
	
	public long getSnapshotAllocatedCapacityMB() {
		return snapshotAllocatedCapacityMB;
	}
	public void setSnapshotAllocatedCapacityMB(long snapshotAllocatedCapacityMB) {
		this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
	}
	public long getSnapshotUsedCapacityMB() {
		return snapshotUsedCapacityMB;
	}
	public void setSnapshotUsedCapacityMB(long snapshotUsedCapacityMB) {
		this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
	}
	public long getOtherUsedCapacityMB() {
		return otherUsedCapacityMB;
	}
	public void setOtherUsedCapacityMB(long otherUsedCapacityMB) {
		this.otherUsedCapacityMB = otherUsedCapacityMB;
	}
	public long getOtherAllocatedCapacityMB() {
		return otherAllocatedCapacityMB;
	}
	public void setOtherAllocatedCapacityMB(long otherAllocatedCapacityMB) {
		this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
	}
	
	public float getRawToUsableRatio() {
		return rawToUsableRatio;
	}
	public void setRawToUsableRatio(float rawToUsableRatio) {
		this.rawToUsableRatio = rawToUsableRatio;
	}
	public String getRedundancy() {
		return redundancy;
	}
	public void setRedundancy(String redundancy) {
		this.redundancy = redundancy;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Autoboxes the primitive id, so the result is never null. A pool whose id was never set
	 * reports 0.
	 */
	@Override
	public Long getStorageId() {
		return storageId;
	}
	public void setStorageId(long storageId) {
		this.storageId = storageId;
	}
	
	public boolean isThinProvisioningSupported() {
		return thinProvisioningSupported;
	}
	public void setThinProvisioningSupported(boolean thinProvisioningSupported) {
		this.thinProvisioningSupported = thinProvisioningSupported;
	}
	
	public long getPhysicalDiskCapacityMB() {
		return physicalDiskCapacityMB;
	}
	public void setPhysicalDiskCapacityMB(long physicalDiskCapacityMB) {
		this.physicalDiskCapacityMB = physicalDiskCapacityMB;
	}
	public String getVendorTier() {
		return vendorTier;
	}
	public void setVendorTier(String vendorTier) {
		this.vendorTier = vendorTier;
	}
	public boolean isUsesFlashPools() {
		return usesFlashPools;
	}
	public void setUsesFlashPools(boolean usesFlashPools) {
		this.usesFlashPools = usesFlashPools;
	}
	
	public boolean isAutoTiering() {
	    return autoTiering;
	}
	
	public void setAutoTiering(boolean autoTiering) {
	    this.autoTiering = autoTiering;
	}
	
	public long getSoftLimitMB() {
        return softLimitMB;
    }
    
    public void setSoftLimitMB(long softSizeLimitMB) {
        this.softLimitMB = softSizeLimitMB;
    }

    /**
     * Two pools are equal only when they have the same runtime class, HistoryObject.equals accepts
     * them, and all nineteen fields declared here match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass instead of instanceof means a subclass instance never equals a plain
        // StoragePool, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        if (!super.equals(o)) {
        	return false;
        }

        StoragePool that = (StoragePool) o;

        // Float.compare treats 0.0f and -0.0f as different and a NaN as equal to itself, unlike
        // ==.
        if (Float.compare(that.rawToUsableRatio, rawToUsableRatio) != 0) {
            return false;
        }
        if (storageId != that.storageId) {
            return false;
        }
        if (isVirtual != that.isVirtual) {
            return false;
        }
        if (thinProvisioningSupported != that.thinProvisioningSupported) {
            return false;
        }
        if (totalAllocatedCapacityMB != that.totalAllocatedCapacityMB) {
        	return false;
        }
        if (totalUsedCapacityMB != that.totalUsedCapacityMB) {
        	return false;
        }
        if (snapshotAllocatedCapacityMB != that.snapshotAllocatedCapacityMB) {
        	return false;
        }
        if (snapshotUsedCapacityMB != that.snapshotUsedCapacityMB) {
        	return false;
        }
        if (otherUsedCapacityMB != that.otherUsedCapacityMB) {
        	return false;
        }
        if (otherAllocatedCapacityMB != that.otherAllocatedCapacityMB) {
        	return false;
        }
        if (otherAllocatedCapacityMB != that.otherAllocatedCapacityMB) {
        	return false;
        }
        // Null-safe comparison: two null names are equal, while a null and a non-null name are
        // not.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (redundancy != null ? !redundancy.equals(that.redundancy) : that.redundancy != null) {
            return false;
        }
        if (status != null ? !status.equals(that.status) : that.status != null) {
            return false;
        }
        if (type != null ? !type.equals(that.type) : that.type != null) {
            return false;
        }
        if (physicalDiskCapacityMB != that.physicalDiskCapacityMB) {
        	return false;
        }
        if (vendorTier != null ? !vendorTier.equals(that.vendorTier) : that.vendorTier != null) {
        	return false;
        }
        if (usesFlashPools != that.usesFlashPools) {
        	return false;
        }
        if (autoTiering != that.autoTiering) {
        	return false;
        }
        if (softLimitMB != that.getSoftLimitMB()) {
            return false;
        }

        return true;
    }

    /**
     * Folds the same nineteen fields that equals compares onto the inherited hash with a factor of
     * 31. Pools that equals accepts therefore hash alike, as long as HistoryObject keeps its own
     * pair consistent.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A long is reduced to an int by XOR-ing its high 32 bits into its low 32. For example,
        // storageId 0x1_0000_0002 hashes to 3.
        result = 31 * result + (int) (storageId ^ (storageId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        // Booleans contribute 1231 for true and 1237 for false, the same constants
        // Boolean.hashCode uses.
        result = 31 * result + (isVirtual ? 1231 : 1237);
        result = 31 * result + (thinProvisioningSupported ? 1231 : 1237);
        result = 31 * result + (int) (totalAllocatedCapacityMB ^ (totalAllocatedCapacityMB >>> 32));
        result = 31 * result + (int) (totalUsedCapacityMB ^ (totalUsedCapacityMB >>> 32));
        result = 31 * result + (int) (snapshotAllocatedCapacityMB ^ (snapshotAllocatedCapacityMB >>> 32));
        result = 31 * result + (int) (snapshotUsedCapacityMB ^ (snapshotUsedCapacityMB >>> 32));
        result = 31 * result + (int) (otherUsedCapacityMB ^ (otherUsedCapacityMB >>> 32));
        result = 31 * result + (int) (otherAllocatedCapacityMB ^ (otherAllocatedCapacityMB >>> 32));
        // Both +0.0f and -0.0f contribute 0, because -0.0f != +0.0f is false; any other ratio
        // contributes Float.floatToIntBits. The two zeros are still unequal in equals, which is
        // allowed, since only equal objects must share a hash.
        result = 31 * result + (rawToUsableRatio != +0.0f ? Float.floatToIntBits(rawToUsableRatio) : 0);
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
     * The value for the raw allocated capacity in a storage pool is 
     * a straight copy from the physical disk capacity. In cases where
     * the storage pool is virtual, does not have a usable ratio defined
     * or has no capacity for the pool, the raw capacity does not make 
     * sense so we return -1. 
     */
    public long getRawAllocatedCapacityMB() {
    	// Example: a non-virtual pool with ratio 1.5, total allocated 2000 and physical disk
    	// capacity 3000 returns 3000. The same pool with ratio 0 or total allocated -1 returns -1.
    	// The float ratio is widened to double for the test.
    	if (!isVirtual &&
    			rawToUsableRatio != 0.0 && 
    			totalAllocatedCapacityMB != -1L) {
    		return physicalDiskCapacityMB;
    	} else {
    		return -1L;
    	}
    }
    
    /**
     * The raw used capacity of a pool is the total used capacity of the pool
     * multiplied by the rawToUsableRatio.
     * 
     * In the case where the values needed to do this calculation are not available, -1
     * is returned. 
     */
    public long getRawUsedCapacityMB() {
    	if (getRawAllocatedCapacityMB() < 0) {
    		//edge case where raw allocated is -1 and we still have ratio > 0.0, don't allow 
    		//this case.
    		return -1L;
    	} else if (rawToUsableRatio == 0.0 ||
    			totalUsedCapacityMB == -1L) {
    		// Reached when the raw allocated capacity is available but the total used capacity is
    		// -1.
    		return -1L;
    	} else {
    		// The long is converted to float before the multiply, and the product is truncated
    		// toward zero. For example, ratio 1.5 with 1001 MB used gives 1501.5, returned as
    		// 1501. Used values above 2^24 MB are rounded during the float conversion.
    		return (long) (rawToUsableRatio * totalUsedCapacityMB);
    	}
    	   	
    }
    
    @Override
    public String toString() {
        // Single-line dump for logging. Inherited HistoryObject state is not printed, and the soft
        // limit appears under the label softSizeLimitMB.
        return "StoragePool{"
                + "storageId=" + storageId
                + ", name='" + name + '\''
                + ", type='" + type + '\''
                + ", virtual=" + isVirtual
                + ", thinProvisioningSupported=" + thinProvisioningSupported
                + ", totalAllocatedCapacityMB=" + totalAllocatedCapacityMB
                + ", totalUsedCapacityMB=" + totalUsedCapacityMB
                + ", snapshotAllocatedCapacityMB=" + snapshotAllocatedCapacityMB
                + ", snapshotUsedCapacityMB=" + snapshotUsedCapacityMB
                + ", otherUsedCapacityMB=" + otherUsedCapacityMB
                + ", otherAllocatedCapacityMB=" + otherAllocatedCapacityMB
                + ", rawToUsableRatio=" + rawToUsableRatio
                + ", redundancy='" + redundancy + '\''
                + ", status='" + status + '\''
                + ", vendorTier='" + vendorTier + '\''
                + ", usesFlashPools=" + usesFlashPools
                + ", autoTiering=" + autoTiering
                + ", softSizeLimitMB=" + softLimitMB
                + '}';
    }
    
}
