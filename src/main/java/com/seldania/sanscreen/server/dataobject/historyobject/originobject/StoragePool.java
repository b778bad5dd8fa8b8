/*
 * Models one storage pool as a history-tracked origin object, with descriptive and capacity
 * fields, two nested value types for per-pool dynamic attributes, and a builder. A pool is made
 * through the builder or a constructor and keyed by storage id and identifier through getKey. It
 * is later compared with a freshly collected copy through update, which overwrites the mutable
 * fields and marks the object updated only when some field differs; update never assigns
 * identifier or storageId. DynamicAttributes holds minimum disk figures and
 * CapacityDynamicAttributes holds used-capacity and savings figures. Each defines equals and
 * hashCode over its value fields only, and its public constructor calls calcDbHashCode once the
 * fields are set.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StoragePoolKey;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings({ "ConstantConditions" })
public class StoragePool extends OriginObjectWithExtendedData
{
	private static final long serialVersionUID = 1L;

	// Together with storageId this forms the key that getKey returns; update neither compares nor
	// overwrites it.
	private String identifier;
	// Boxed, so the constructors accept null here, while the builder always supplies a value, -1
	// when storageId was never set.
	private Long storageId;
	private String name;
	private String type;
	private String status;
	private boolean thinProvisioningSupported;
	private boolean dedupeEnabled;
	private boolean compressionEnabled;
	private String redundancy;
	private boolean includeInDwhCapacity;
	// Compared with != in update, so a NaN ratio always counts as changed, while 0.0f and -0.0f
	// count as equal.
	private float rawToUsableRatio;
	private boolean virtual;
	// The capacity fields are plain longs in megabytes compared exactly in update, so a difference
	// of a single MB is enough to mark the pool updated.
	private long snapshotAllocatedCapacityMB;
	private long dataAllocatedCapacityMB;
	private long reservedCapacityMB;
	private long otherAllocatedCapacityMB;
	private long physicalDiskCapacityMB;
	private boolean raidGroup;
	private String vendorTier;
	private boolean autoTiering;
	private boolean usesFlashPools;
    // Written by update through its parameter softSizeLimitMB.
    private long softLimitMB;

	// Leaves every field at its Java default: null strings, false flags and zero numbers.
	protected StoragePool()
	{
	}

	// Passes id, origin, change id, times and the create and terminate flags to the superclass,
	// then copies every pool field as given with no validation or null checks; build in the
	// builder is the path that checks id and identifier.
	public StoragePool(Long id, Long originId, String identifier, Long storageId,
					   String name, String type, String status, boolean thinProvisioningSupported,
					   boolean dedupeEnabled, boolean compressionEnabled, String redundancy,
					   boolean includeInDwhCapacity, boolean virtual, boolean raidGroup,
					   String vendorTier, boolean autoTiering, boolean usesFlashPools,
					   long snapshotAllocatedCapacityMB, long dataAllocatedCapacityMB, long reservedCapacityMB,
					   long otherAllocatedCapacityMB, long physicalDiskCapacityMB, float rawToUsableRatio, long softLimitMB,
					   int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate)
	{
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.identifier = identifier;
		this.storageId = storageId;
		this.name = name;
		this.type = type;
		this.status = status;
		this.thinProvisioningSupported = thinProvisioningSupported;
		this.dedupeEnabled = dedupeEnabled;
		this.compressionEnabled = compressionEnabled;
		this.redundancy = redundancy;
		this.includeInDwhCapacity = includeInDwhCapacity;
		this.virtual = virtual;
		this.raidGroup = raidGroup;
		this.vendorTier = vendorTier;
		this.autoTiering = autoTiering;
		this.usesFlashPools = usesFlashPools;
		this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
		this.dataAllocatedCapacityMB = dataAllocatedCapacityMB;
		this.reservedCapacityMB = reservedCapacityMB;
		this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
		this.physicalDiskCapacityMB = physicalDiskCapacityMB;
		this.rawToUsableRatio = rawToUsableRatio;
        this.softLimitMB = softLimitMB;
	}

	// Copies the same pool fields as the constructor above but hands only id and originId to the
	// superclass, so change id and times are whatever that superclass constructor sets.
	public StoragePool(Long id, Long originId, String identifier, Long storageId,
						String name, String type, String status, boolean thinProvisioningSupported,
						boolean dedupeEnabled, boolean compressionEnabled, String redundancy,
						boolean includeInDwhCapacity, boolean virtual, boolean raidGroup,
						String vendorTier, boolean autoTiering, boolean usesFlashPools,
						long snapshotAllocatedCapacityMB, long dataAllocatedCapacityMB, long reservedCapacityMB,
						long otherAllocatedCapacityMB, long physicalDiskCapacityMB, float rawToUsableRatio, long softLimitMB)
	{
		super(id, originId);
		this.identifier = identifier;
		this.storageId = storageId;
		this.name = name;
		this.type = type;
		this.status = status;
		this.thinProvisioningSupported = thinProvisioningSupported;
		this.dedupeEnabled = dedupeEnabled;
		this.compressionEnabled = compressionEnabled;
		this.redundancy = redundancy;
		this.includeInDwhCapacity = includeInDwhCapacity;
		this.virtual = virtual;
		this.raidGroup = raidGroup;
		this.vendorTier = vendorTier;
		this.autoTiering = autoTiering;
		this.usesFlashPools = usesFlashPools;
		this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
		this.dataAllocatedCapacityMB = dataAllocatedCapacityMB;
		this.reservedCapacityMB = reservedCapacityMB;
		this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
		this.physicalDiskCapacityMB = physicalDiskCapacityMB;
		this.rawToUsableRatio = rawToUsableRatio;
        this.softLimitMB = softLimitMB;
	}

	// Casts the argument to StoragePool, so any other OriginObject type throws ClassCastException,
	// then forwards every mutable field of the other pool to the field-by-field update below; the
	// other pool's identifier and storageId are ignored.
	@Override
	public boolean update(OriginObject other)
	{
		StoragePool storagePool = (StoragePool)other;
		return update(storagePool.getName(), storagePool.getType(), storagePool.getStatus(),
					  storagePool.isThinProvisioningSupported(), storagePool.isDedupeEnabled(),
					  storagePool.isCompressionEnabled(), storagePool.getRedundancy(),
					  storagePool.isIncludeInDwhCapacity(), storagePool.isVirtual(),
					  storagePool.isRaidGroup(), storagePool.getVendorTier(), storagePool.isAutoTiering(),
					  storagePool.isUsesFlashPools(), storagePool.getSnapshotAllocatedCapacityMB(),
					  storagePool.getDataAllocatedCapacityMB(), storagePool.getReservedCapacityMB(),
					  storagePool.getOtherAllocatedCapacityMB(), storagePool.getPhysicalDiskCapacityMB(),
					  storagePool.getRawToUsableRatio(), storagePool.getSoftLimitMB());
	}

	// Resets the change flag, compares each incoming value with the stored one and, if any
	// differs, replaces all of them and sets the updated flag. The result is isUpdate() after
	// that, so calling again with identical values reports false even when the previous call
	// reported true.
	public boolean update(String name, String type, String status, boolean thinProvisioningSupported,
			  boolean dedupeEnabled, boolean compressionEnabled, String redundancy,
			  boolean includeInDwhCapacity, boolean virtual, boolean raidGroup,
			  String vendorTier, boolean autoTiering, boolean usesFlashPools,
			  long snapshotAllocatedCapacityMB, long dataAllocatedCapacityMB, long reservedCapacityMB,
			  long otherAllocatedCapacityMB, long physicalDiskCapacityMB, float rawToUsableRatio, long softSizeLimitMB)
	{
		// Clearing first makes the flag reflect only this comparison, not an earlier one.
		setUnchanged();

		// Strings are compared by calling equals on the stored value, so name, type, status,
		// redundancy and vendorTier must be non-null here or a NullPointerException is thrown; a
		// null incoming value against a non-null stored one simply counts as a change. Example:
		// stored status "online" and incoming "Online" differ by case and trigger a full
		// overwrite.
		if (!this.name.equals(name) ||
			!this.type.equals(type) ||
			!this.status.equals(status) ||
			this.thinProvisioningSupported != thinProvisioningSupported ||
			this.dedupeEnabled != dedupeEnabled ||
			this.compressionEnabled != compressionEnabled ||
			!this.redundancy.equals(redundancy) ||
			this.includeInDwhCapacity != includeInDwhCapacity ||
			this.virtual != virtual ||
			this.raidGroup != raidGroup ||
			!this.vendorTier.equals(vendorTier) ||
			this.autoTiering != autoTiering ||
			this.usesFlashPools != usesFlashPools ||
			this.snapshotAllocatedCapacityMB != snapshotAllocatedCapacityMB ||
			this.dataAllocatedCapacityMB != dataAllocatedCapacityMB ||
			this.reservedCapacityMB != reservedCapacityMB ||
			this.otherAllocatedCapacityMB != otherAllocatedCapacityMB ||
			this.physicalDiskCapacityMB != physicalDiskCapacityMB ||
			this.rawToUsableRatio != rawToUsableRatio ||
            this.softLimitMB != softSizeLimitMB)
		{
			// Every field is rewritten, even when only one differed, so the object matches the
			// incoming snapshot as a whole.
			this.name = name;
			this.type = type;
			this.status = status;
			this.thinProvisioningSupported = thinProvisioningSupported;
			this.dedupeEnabled = dedupeEnabled;
			this.compressionEnabled = compressionEnabled;
			this.redundancy = redundancy;
			this.includeInDwhCapacity = includeInDwhCapacity;
			this.virtual = virtual;
			this.raidGroup = raidGroup;
			this.vendorTier = vendorTier;
			this.autoTiering = autoTiering;
			this.usesFlashPools = usesFlashPools;
			this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
			this.dataAllocatedCapacityMB = dataAllocatedCapacityMB;
			this.reservedCapacityMB = reservedCapacityMB;
			this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
			this.physicalDiskCapacityMB = physicalDiskCapacityMB;
			this.rawToUsableRatio = rawToUsableRatio;
			this.softLimitMB = softSizeLimitMB;

			setUpdated();
		}
		return isUpdate();
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public Long getStorageId()
	{
		return storageId;
	}

	public void setStorageId(Long storageId)
	{
		this.storageId = storageId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public boolean isThinProvisioningSupported()
	{
		return thinProvisioningSupported;
	}

	public String getVendorTier()
	{
		return vendorTier;
	}

	public void setVendorTier(String vendorTier)
	{
		this.vendorTier = vendorTier;
	}

	public boolean isAutoTiering()
	{
		return autoTiering;
	}

	public void setAutoTiering(boolean autoTiering)
	{
		this.autoTiering = autoTiering;
	}

	public void setThinProvisioningSupported(boolean thinProvisioningSupported)
	{
		this.thinProvisioningSupported = thinProvisioningSupported;
	}

	public boolean isDedupeEnabled()
	{
		return dedupeEnabled;
	}

	public void setDedupeEnabled(boolean dedupeEnabled)
	{
		this.dedupeEnabled = dedupeEnabled;
	}

	public boolean isCompressionEnabled()
	{
		return compressionEnabled;
	}

	public void setCompressionEnabled(boolean compressionEnabled)
	{
		this.compressionEnabled = compressionEnabled;
	}

	public String getRedundancy()
	{
		return redundancy;
	}

	public void setRedundancy(String redundancy)
	{
		this.redundancy = redundancy;
	}

	public boolean isIncludeInDwhCapacity()
	{
		return includeInDwhCapacity;
	}

	public void setIncludeInDwhCapacity(boolean includeInDwhCapacity)
	{
		this.includeInDwhCapacity = includeInDwhCapacity;
	}

	public float getRawToUsableRatio()
	{
		return rawToUsableRatio;
	}

	public void setRawToUsableRatio(float rawToUsableRatio)
	{
		this.rawToUsableRatio = rawToUsableRatio;
	}

	public boolean isVirtual()
	{
		return virtual;
	}

	public void setVirtual(boolean virtual)
	{
		this.virtual = virtual;
	}

	public long getSnapshotAllocatedCapacityMB()
	{
		return snapshotAllocatedCapacityMB;
	}

	public void setSnapshotAllocatedCapacityMB(long snapshotAllocatedCapacityMB)
	{
		this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
	}

	public long getDataAllocatedCapacityMB()
	{
		return dataAllocatedCapacityMB;
	}

	public void setDataAllocatedCapacityMB(long dataAllocatedCapacityMB)
	{
		this.dataAllocatedCapacityMB = dataAllocatedCapacityMB;
	}

	public long getReservedCapacityMB()
	{
		return reservedCapacityMB;
	}

	public void setReservedCapacityMB(long reservedCapacityMB)
	{
		this.reservedCapacityMB = reservedCapacityMB;
	}

	public long getOtherAllocatedCapacityMB()
	{
		return otherAllocatedCapacityMB;
	}

	public void setOtherAllocatedCapacityMB(long otherAllocatedCapacityMB)
	{
		this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
	}

	public long getPhysicalDiskCapacityMB()
	{
		return physicalDiskCapacityMB;
	}

	public void setPhysicalDiskCapacityMB(long physicalDiskCapacityMB)
	{
		this.physicalDiskCapacityMB = physicalDiskCapacityMB;
	}

    /**
     * @return  true if a raid group
     */
	public boolean isRaidGroup()
	{
		return raidGroup;
	}

	public void setRaidGroup(boolean raidGroup)
	{
		this.raidGroup = raidGroup;
	}

	public boolean isUsesFlashPools()
	{
		return usesFlashPools;
	}

	public void setUsesFlashPools(boolean usesFlashPools)
	{
		this.usesFlashPools = usesFlashPools;
	}

	@Override
	public Key getKey()
	{
		// Creates a new key on each call from the current storageId and identifier, so changing
		// either through its setter changes the key this pool reports.
		return new StoragePoolKey(storageId, identifier);
	}

	public long getSoftLimitMB() {
		return softLimitMB;
	}

	public void setSoftLimitMB(long softLimitMB) {
		this.softLimitMB = softLimitMB;
	}

	@Override
	public ObjectType getObjectType()
	{
		// Fixed for every instance, regardless of field values.
		return ObjectType.STORAGE_POOL;
	}

	// Holds the minimum disk speed, disk type and disk capacity in GB for one object id. It has no
	// setters, so the values stay as constructed.
	public static class DynamicAttributes extends AbstractDynamicAttributes implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private int minDiskSpeed;
		private DiskType minDiskType;
		private long minDiskCapacityGB;

		/**
		 * Leaves all three fields at their defaults; reachable only from inside this class or
		 * through reflection.
		 */
		private DynamicAttributes()
		{
		}

		/**
		 * Starts the superclass with update time 0 and computes the stored hash only after all
		 * three fields are assigned.
		 */
		public DynamicAttributes(Long objId, int minDiskSpeed, DiskType minDiskType, long minDiskCapacityGB)
		{
			super(objId, 0);
			this.minDiskSpeed = minDiskSpeed;
			this.minDiskType = minDiskType;
			this.minDiskCapacityGB = minDiskCapacityGB;
			calcDbHashCode();
		}

		/**
		 * Rebuilds an instance from stored values: update time and hash are taken as given and
		 * calcDbHashCode is not called.
		 */
		protected DynamicAttributes(Long objId, int minDiskSpeed, DiskType minDiskType,
									long minDiskCapacityGB, long updateTime, int dbHashCode)
		{
			super(objId, updateTime, dbHashCode);
			this.minDiskSpeed = minDiskSpeed;
			this.minDiskType = minDiskType;
			this.minDiskCapacityGB = minDiskCapacityGB;
		}

		public int getMinDiskSpeed()
		{
			return minDiskSpeed;
		}

		public DiskType getMinDiskType()
		{
			return minDiskType;
		}

		public long getMinDiskCapacityGB()
		{
			return minDiskCapacityGB;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (!(o instanceof DynamicAttributes)) return false;

			DynamicAttributes that = (DynamicAttributes)o;

			if (minDiskCapacityGB != that.minDiskCapacityGB) return false;
			if (minDiskSpeed != that.minDiskSpeed) return false;
			if (minDiskType != that.minDiskType) return false;

			return true;
		}

		@Override
		public int hashCode()
		{
			int result = minDiskSpeed;
			result = 31 * result + (minDiskType != null ? minDiskType.hashCode() : 0);
			result = 31 * result + (int)(minDiskCapacityGB ^ (minDiskCapacityGB >>> 32));
			return result;
		}
	}

	// A shared placeholder with the null object id, every used capacity -1 and both savings 0. It
	// uses the constructor that takes update time 1 and hash 0 as given, so calcDbHashCode is not
	// run for it, and its setters act on this one shared instance.
	public static final CapacityDynamicAttributes DUMMY_DYNAMIC_ATTRIBUTE =
			new CapacityDynamicAttributes(CommonConstant.LONG_NULL_ID, -1, -1, -1,
					                      -1, 0f, 0f, 1, 0);

	// Mutable holder, tied to one object id, for a pool's used capacities in MB, its total
	// allocated MB and its dedupe and compression savings.
	public static class CapacityDynamicAttributes extends AbstractDynamicAttributes implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private long snapshotUsedCapacityMB;
		private long totalAllocatedMB;
		private long dataUsedCapacityMB;
		private long totalUsedCapacityMB;
		private long otherUsedCapacityMB;
		private float dedupeSavings;
		private float compressionSavings;

		private CapacityDynamicAttributes()
		{
		}

		@SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			CapacityDynamicAttributes that = (CapacityDynamicAttributes)o;

			if (dataUsedCapacityMB != that.dataUsedCapacityMB) return false;
			if (Float.compare(that.dedupeSavings, dedupeSavings) != 0) return false;
			if (Float.compare(that.compressionSavings, compressionSavings) != 0) return false;
			if (otherUsedCapacityMB != that.otherUsedCapacityMB) return false;
			if (snapshotUsedCapacityMB != that.snapshotUsedCapacityMB) return false;
			if (totalAllocatedMB != that.totalAllocatedMB) return false;
			if (totalUsedCapacityMB != that.totalUsedCapacityMB) return false;

			return true;
		}

		@Override
		public int hashCode()
		{
			int result = (int)(snapshotUsedCapacityMB ^ (snapshotUsedCapacityMB >>> 32));
			result = 31 * result + (int)(totalAllocatedMB ^ (totalAllocatedMB >>> 32));
			result = 31 * result + (int)(dataUsedCapacityMB ^ (dataUsedCapacityMB >>> 32));
			result = 31 * result + (int)(totalUsedCapacityMB ^ (totalUsedCapacityMB >>> 32));
			result = 31 * result + (int)(otherUsedCapacityMB ^ (otherUsedCapacityMB >>> 32));
			result = 31 * result + (dedupeSavings != +0.0f ? Float.floatToIntBits(dedupeSavings) : 0);
			result = 31 * result + (compressionSavings != +0.0f ? Float.floatToIntBits(compressionSavings) : 0);
			return result;
		}

		/**
		 * Constructor for new values: update time starts at 0, and the database hash is computed
		 * last so the value fields are already assigned.
		 */
		public CapacityDynamicAttributes(Long objId, long snapshotUsedCapacityMB, long dataUsedCapacityMB,
										 long totalUsedCapacityMB, long otherUsedCapacityMB,
										 float dedupeSavings, float compressionSavings)
		{
			super(objId, 0);
			this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
			this.totalAllocatedMB = totalAllocatedMB;
			this.dataUsedCapacityMB = dataUsedCapacityMB;
			this.totalUsedCapacityMB = totalUsedCapacityMB;
			this.otherUsedCapacityMB = otherUsedCapacityMB;
			this.dedupeSavings = dedupeSavings;
			this.compressionSavings = compressionSavings;

			calcDbHashCode();
		}

		/**
		 * Restoring constructor: update time and hash come from the caller and are not recomputed;
		 * the placeholder above is built with this form.
		 */
		public CapacityDynamicAttributes(Long objId, long snapshotUsedCapacityMB, long dataUsedCapacityMB,
										 long totalUsedCapacityMB, long otherUsedCapacityMB,
										 float dedupeSavings, float compressionSavings,
										 long updateTime, int dbHashCode)
		{
			super(objId, updateTime, dbHashCode);
			this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
			this.totalAllocatedMB = totalAllocatedMB;
			this.dataUsedCapacityMB = dataUsedCapacityMB;
			this.totalUsedCapacityMB = totalUsedCapacityMB;
			this.otherUsedCapacityMB = otherUsedCapacityMB;
			this.dedupeSavings = dedupeSavings;
			this.compressionSavings = compressionSavings;
		}

		public long getSnapshotUsedCapacityMB()
		{
			return snapshotUsedCapacityMB;
		}

		public void setSnapshotUsedCapacityMB(long snapshotUsedCapacityMB)
		{
			this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
		}

		public long getTotalAllocatedMB()
		{
			return totalAllocatedMB;
		}

		public void setTotalAllocatedMB(long totalAllocatedMB)
		{
			this.totalAllocatedMB = totalAllocatedMB;
		}

		public long getDataUsedCapacityMB()
		{
			return dataUsedCapacityMB;
		}

		public void setDataUsedCapacityMB(long dataUsedCapacityMB)
		{
			this.dataUsedCapacityMB = dataUsedCapacityMB;
		}

		public long getTotalUsedCapacityMB()
		{
			return totalUsedCapacityMB;
		}

		public void setTotalUsedCapacityMB(long totalUsedCapacityMB)
		{
			this.totalUsedCapacityMB = totalUsedCapacityMB;
		}

		public long getOtherUsedCapacityMB()
		{
			return otherUsedCapacityMB;
		}

		public void setOtherUsedCapacityMB(long otherUsedCapacityMB)
		{
			this.otherUsedCapacityMB = otherUsedCapacityMB;
		}

		public float getDedupeSavings()
		{
			return dedupeSavings;
		}

		public void setDedupeSavings(float dedupeSavings)
		{
			this.dedupeSavings = dedupeSavings;
		}

		public float getCompressionSavings()
		{
			return compressionSavings;
		}

		public void setCompressionSavings(float compressionSavings)
		{
			this.compressionSavings = compressionSavings;
		}

	}

	// Returns a fresh Builder on every call, so no state is shared between builders.
	@SuppressWarnings({ "NullableProblems" })
	public static Builder builder()
	{
		return new Builder();
	}

	// Collects one pool's values through chained setters that each return the same builder, and
	// checks only id and identifier, in build. Fields never set keep the defaults below: id and
	// storageId -1, origin the merge-originator constant, strings null, flags false, numbers 0.
	public static class Builder
	{
		private long id = -1;
		private long originId = CommonConstant.MERGE_ORIGINATOR;
		private String identifier;
		private long storageId = -1;
		private String name;
		private String type;
		private String status;
		private boolean thinProvisioningSupported;
		private boolean dedupeEnabled;
		private boolean compressionEnabled;
		private String redundancy;
		private boolean includeInDwhCapacity;
		private boolean virtual;
		private boolean raidGroup;
		private String vendorTier;
		private boolean autoTiering;
		private boolean usesFlashPools;
		private long snapshotAllocatedCapacityMB;
		private long dataAllocatedCapacityMB;
		private long reservedCapacityMB;
		private long otherAllocatedCapacityMB;
		private long physicalDiskCapacityMB;
		private float rawToUsableRatio;
		private long softLimitMB;
		private int changeId;
		private long startTimeMs;
		/**
		 * Default end time passed to the pool unless endTimeMs is called.
		 */
		private long endTimeMs = 5000000000000L;
		private long createTimeMs;
		private boolean isCreate = false;
		private boolean isTerminate = false;

		private Builder()
		{}

		public Builder id(long id) { this.id = id; return this; }
		public Builder originId(long originId) { this.originId = originId; return this; }
		public Builder identifier(String identifier) { this.identifier = identifier; return this; }
		public Builder storageId(long storageId) { this.storageId = storageId; return this; }
		public Builder name(String name) { this.name = name; return this; }
		public Builder type(String type) { this.type = type; return this; }
		public Builder status(String status) { this.status = status; return this; }
		public Builder thinProvisioningSupported(boolean thinProvisioningSupported) { this.thinProvisioningSupported = thinProvisioningSupported; return this; }
		public Builder dedupeEnabled(boolean dedupeEnabled) { this.dedupeEnabled = dedupeEnabled; return this; }
		public Builder compressionEnabled(boolean compressionEnabled) { this.compressionEnabled = compressionEnabled; return this; }
		public Builder redundancy(String redundancy) { this.redundancy = redundancy; return this; }
		public Builder includeInDwhCapacity(boolean includeInDwhCapacity) { this.includeInDwhCapacity = includeInDwhCapacity; return this; }
		public Builder virtual(boolean virtual) { this.virtual = virtual; return this; }
		public Builder raidGroup(boolean raidGroup) { this.raidGroup = raidGroup; return this; }
		public Builder vendorTier(String vendorTier) { this.vendorTier = vendorTier; return this; }
		public Builder autoTiering(boolean autoTiering) { this.autoTiering = autoTiering; return this; }
		public Builder usesFlashPools(boolean usesFlashPools) { this.usesFlashPools = usesFlashPools; return this; }
		public Builder snapshotAllocatedCapacityMB(long snapshotAllocatedCapacityMB) { this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB; return this; }
		public Builder dataAllocatedCapacityMB(long dataAllocatedCapacityMB) { this.dataAllocatedCapacityMB = dataAllocatedCapacityMB; return this; }
		public Builder reservedCapacityMB(long reservedCapacityMB) { this.reservedCapacityMB = reservedCapacityMB; return this; }
		public Builder otherAllocatedCapacityMB(long otherAllocatedCapacityMB) { this.otherAllocatedCapacityMB = otherAllocatedCapacityMB; return this; }
		public Builder physicalDiskCapacityMB(long physicalDiskCapacityMB) { this.physicalDiskCapacityMB = physicalDiskCapacityMB; return this; }
		public Builder rawToUsableRatio(float rawToUsableRatio) { this.rawToUsableRatio = rawToUsableRatio; return this; }
        public Builder softLimitMB(long softLimitMB) { this.softLimitMB = softLimitMB; return this; }
		public Builder changeId(int changeId) { this.changeId = changeId; return this; }
		public Builder startTimeMs(long startTimeMs) { this.startTimeMs = startTimeMs; return this; }
		public Builder endTimeMs(long endTimeMs) { this.endTimeMs = endTimeMs; return this; }
		/**
		 * Named without the Ms suffix but writes createTimeMs, which build passes as the create
		 * time.
		 */
		public Builder createTime(long createTimeMs) { this.createTimeMs = createTimeMs; return this; }
		public Builder isCreate(boolean isCreate) { this.isCreate = isCreate; return this; }
		public Builder isTerminate(boolean isTerminate) { this.isTerminate = isTerminate; return this; }

		/**
		 * Return a StoragePool instance - id must be positive and identifier must not be empty
		 * @return StoragePool created
		 */
		public StoragePool build()
		{
			// Zero counts as undefined too, so both the default -1 and an explicit id(0) throw,
			// the latter with message "Undefined ID: 0".
			if (id <= 0)
			{
				throw new IllegalArgumentException("Undefined ID: " + id);
			}

			// StringUtils.isEmpty is true for null and for a zero-length string; an identifier of
			// only spaces passes.
			if (StringUtils.isEmpty(identifier))
			{
				throw new IllegalArgumentException("Undefined identifier");
			}

			// storageId is boxed here, so a built pool always has a non-null storage id, -1 if
			// never set. The other string fields may still be null, while update requires them
			// non-null.
			return new StoragePool(id, originId, identifier, storageId, name, type, status,
					               thinProvisioningSupported, dedupeEnabled, compressionEnabled,
					               redundancy, includeInDwhCapacity, virtual, raidGroup,
					               vendorTier, autoTiering, usesFlashPools,
					               snapshotAllocatedCapacityMB, dataAllocatedCapacityMB, reservedCapacityMB,
					               otherAllocatedCapacityMB, physicalDiskCapacityMB,  rawToUsableRatio, softLimitMB,
					               changeId, startTimeMs, endTimeMs, createTimeMs, isCreate, isTerminate);
		}
	}
}
