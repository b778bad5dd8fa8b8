package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.util.Capacity;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * StoragePoolCapacity
 *
 * This class details the capacity breakdown for a storage pool.
 */
public class StoragePoolCapacity implements Serializable {
	private  static final Logger	logger				= Logger.getLogger(StoragePoolCapacity.class);

    /**
     * Every Capacity setter except setSoftLimit stores the result of Capacity.create on its
     * argument, not the argument itself.
     */
    private Capacity snapshotUsed;
    private Capacity snapshotAllocated;
    private Capacity dataUsed;
    private Capacity dataAllocated;
	private Capacity reservedCapacity;
    private Capacity totalUsed;
    private Capacity totalAllocated;
    private Capacity otherUsedCapacity;
    private Capacity otherAllocatedCapacity;
	private Capacity physicalDiskCapacity;
	/**
	 * Defaults to 1.0, so an unset ratio makes the derived physical disk capacity equal to total
	 * allocated and formats as "1".
	 */
	private float rawToUsableRatio = 1.0f;
	private String redundancy;
	/**
	 * This is separate from StoragePool's own includeInDwhCapacity. Only the pool's value is
	 * consulted when marshalling.
	 */
	private Boolean includeInDwhCapacity;
    private Capacity softLimit;

	/**
	 * Instances are created by StoragePool, one per pool. Callers reach them through getCapacity
	 * and modify that same object.
	 */
	protected StoragePoolCapacity() {
    }

    /**
     * @return the snapshotUsed
     */
    public Capacity getSnapshotUsed() {
        return snapshotUsed;
    }

    /**
     * @param snapshotUsed the snapshotUsed to set
     */
    public void setSnapshotUsed(Capacity snapshotUsed) {
        this.snapshotUsed = Capacity.create(snapshotUsed);
    }

    /**
     * @return the snapshotAllocated
     */
    public Capacity getSnapshotAllocated() {
        return snapshotAllocated;
    }

    /**
     * @param snapshotAllocated the snapshotAllocated to set
     */
    public void setSnapshotAllocated(Capacity snapshotAllocated) {
        this.snapshotAllocated = Capacity.create(snapshotAllocated);
    }

    /**
     * @return the dataUsed
     */
    public Capacity getDataUsed() {
        return dataUsed;
    }

    /**
     * @param dataUsed the dataUsed to set
     */
    public void setDataUsed(Capacity dataUsed) {
        this.dataUsed = Capacity.create(dataUsed);
    }

    /**
     * @return the dataAllocated
     */
    public Capacity getDataAllocated() {
        return dataAllocated;
    }

    /**
     * @param dataAllocated the dataAllocated to set
     */
    public void setDataAllocated(Capacity dataAllocated) {
        this.dataAllocated = Capacity.create(dataAllocated);
    }

    /**
     * @return the totalUsed
     */
    public Capacity getTotalUsed() {
        return totalUsed;
    }

    /**
     * @param totalUsed the totalUsed to set
     */
    public void setTotalUsed(Capacity totalUsed) {
        this.totalUsed = Capacity.create(totalUsed);
    }

    /**
     * @return the totalAllocated
     */
    public Capacity getTotalAllocated() {
        return totalAllocated;
    }

    /**
     * @param totalAllocated the totalAllocated to set
     */
    public void setTotalAllocated(Capacity totalAllocated) {
        this.totalAllocated = Capacity.create(totalAllocated);
    }

	public float getRawToUsableRatio() {
		return this.rawToUsableRatio;
	}

	/**
	 * There is no validation here. NaN or infinite values are accepted and only rejected later by
	 * StoragePool.checkIntegrity.
	 */
	public void setRawToUsableRatio(float ratio) {
		this.rawToUsableRatio = ratio;
	}

	public String getRedundancy(){ return this.redundancy; }

	public void setRedundancy(String redundancy){ this.redundancy = redundancy; }

	/**
     * @return the reservedCapacity
     */
    public Capacity getReservedCapacity() {
        return reservedCapacity;
    }

    /**
     * @param reservedCapacity the reservedCapacity to set
     */
    public void setReservedCapacity(Capacity reservedCapacity) {
        this.reservedCapacity = Capacity.create(reservedCapacity);
    }


	/**
     * @return the otherUsedCapacity
     */
    public Capacity getOtherUsedCapacity() {
        return otherUsedCapacity;
    }

    /**
     * @param otherUsedCapacity the otherUsedCapacity to set
     */
    public void setOtherUsedCapacity(Capacity otherUsedCapacity) {
        this.otherUsedCapacity = Capacity.create(otherUsedCapacity);
    }

    /**
     * @return the otherAllocatedCapacity
     */
    public Capacity getOtherAllocatedCapacity() {
        return otherAllocatedCapacity;
    }

    /**
     * @param otherAllocatedCapacity the otherAllocatedCapacity to set
     */
    public void setOtherAllocatedCapacity(Capacity otherAllocatedCapacity) {
        this.otherAllocatedCapacity = Capacity.create(otherAllocatedCapacity);
    }

    /**
	 * @return the includeInDwhCapacity
	 */
	public Boolean getIncludeInDwhCapacity() {
		return includeInDwhCapacity;
	}

	/**
	 * @param includeInDwhCapacity the includeInDwhCapacity to set
	 */
	public void setIncludeInDwhCapacity(Boolean includeInDwhCapacity) {
		this.includeInDwhCapacity = includeInDwhCapacity;
	}

    /**
     * @return the physicalDiskCapacity
     */
    public Capacity getPhysicalDiskCapacity() {
        return physicalDiskCapacity;
    }

    /**
     * @param physicalDiskCapacity the physicalDiskCapacity to set
     */
    public void setPhysicalDiskCapacity(Capacity physicalDiskCapacity) {
        this.physicalDiskCapacity = Capacity.create(physicalDiskCapacity);
    }

    /**
     * Stored as given, without passing through Capacity.create.
     */
    public void setSoftLimit(Capacity softLimit) { this.softLimit = softLimit; }

    public Capacity getSoftLimit() { return this.softLimit; }
}
