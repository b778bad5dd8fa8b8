/*
 * Holds the attributes of a storage volume as a history origin object, keyed by its storage id and
 * full name. The reporting constructor fills it with change and time data, and the detection
 * constructor with only id and origin id. A short constructor pads its arguments with defaults,
 * and a copy constructor clones through the reporting one. update compares an incoming volume
 * field by field; on any difference it overwrites all non-key fields together and flags the record
 * updated, leaving name and storageId as they were. Two nested holders carry access-time and
 * used/written capacity values tied to an objId.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeKey;
import com.seldania.sanscreen.types.ObjectType;

public class Volume extends OriginObjectWithExtendedData {
	private static final long serialVersionUID = 1L;


    /**
     * This is the full volume name. Together with storageId it forms the key from getKey, and
     * update never changes it.
     */
    private String name;

    // name without the vendor path information; not guaranteed to be unique
    private String simpleName;

    private String label;
	private long capacityMB;
    /**
     * The defaults constructor sets this field and actualCapacityMB to -1.
     */
    private long rawCapacityMB;
    private long actualCapacityMB;
    private String type;
	/**
	 * This is part of the key and is compared with equals in equals, so it must be non-null there;
	 * update leaves it untouched.
	 */
	private Long storageId;

    /**
     * The defaults constructor gives internalVolumeId, qtreeId and autoTierPolicyId
     * CommonConstant.LONG_NULL_ID rather than null, and both update and equals call equals on
     * them.
     */
    private Long internalVolumeId;
    private Long qtreeId;
    private boolean thinProvisioned;

    private boolean replicaSource;
    private boolean replicaTarget;
	private boolean snapshot;

	/**
	 * The defaults constructor sets this to DEFAULT_CYLINDERS, which is -1.
	 */
	private long cylinders;

	private String diskGroup;

	private boolean virtual;

    private boolean meta;
    private String virtualStorage;
    private String head;
    private String protectionType;
    private Long autoTierPolicyId;
    private boolean autoTiering;

    /**
     * The defaults constructor passes an empty string literal here.
     */
    private String uuid;

    private boolean mainframe;

    /**
     * The defaults constructor takes label, type, cylinders, disk group, meta, virtual storage,
     * head and protection type from these constants.
     */
    public static final long DEFAULT_CAPACITY = 0;
    public static final String DEFAULT_TYPE = "";
    public static final String DEFAULT_LABEL = "";
    public static final boolean DEFAULT_SNAPSHOT = false;
    public static final long DEFAULT_CYLINDERS = -1;
    public static final String DEFAULT_DISK_GROUP_NAME = "";
    public static final boolean DEFAULT_META = false;
    public static final String DEFAULT_VIRTUAL_STORAGE = "";
    public static final String DEFAULT_HEAD = "";
    public static final String DEFAULT_PROTECTION_TYPE = "";
    public static final String DEFAULT_UUID = "";
    public static final boolean DEFAULT_MAINFRAME = false;

    /**
     * Leaves all fields at their Java defaults, so object fields stay null until they are set.
     */
    protected Volume() {
    }

    /**
     * Constructor that fills the remaining attributes with defaults
     */
    public Volume(Long objId, Long originId, Long storageId, String name, String simpleName, long capacityMB) {
        // Delegates to the 27-argument detected constructor, so no change or time data is set;
        // storageId moves from the third argument here to the tenth there. Raw and actual capacity
        // become -1, the three Long ids become CommonConstant.LONG_NULL_ID, every boolean flag
        // becomes false, and the remaining strings get their DEFAULT values or an empty string.
        this(objId, originId, name, simpleName, DEFAULT_LABEL, capacityMB, -1, -1, DEFAULT_TYPE, storageId,
		     CommonConstant.LONG_NULL_ID, CommonConstant.LONG_NULL_ID, false, false, false, false,
		     DEFAULT_CYLINDERS, DEFAULT_DISK_GROUP_NAME, false, DEFAULT_META, DEFAULT_VIRTUAL_STORAGE, DEFAULT_HEAD,
		     DEFAULT_PROTECTION_TYPE, CommonConstant.LONG_NULL_ID, false, "", false);
    }

    /** reporting constructor */
	public Volume(Long id, Long originId, String name, String simpleName, String label, long capacityMB,
	              long rawCapacityMB, long actualCapacityMB, String type, Long storageId, Long internalVolumeId,
	              Long qtreeId, boolean thinProvisioned, boolean replicaSource,
                  boolean replicaTarget, boolean snapshot, long cylinders, String diskGroup,
                  boolean virtual, boolean meta, String virtualStorage, String head, String protectionType,
                  Long autoTierPolicyId, boolean autoTiering, String uuid, boolean mainframe,
                  int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        // Change id, validity times and create/terminate flags go to the superclass. The fields
        // below are stored as given, with no null checks.
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.name = name;
        this.simpleName = simpleName;
        this.label = label;
		this.capacityMB = capacityMB;
        this.rawCapacityMB = rawCapacityMB;
        this.actualCapacityMB = actualCapacityMB;
        this.type = type;
		this.storageId = storageId;
        this.internalVolumeId = internalVolumeId;
        this.qtreeId = qtreeId;
        this.thinProvisioned = thinProvisioned;
        this.replicaSource = replicaSource;
        this.replicaTarget = replicaTarget;
		this.snapshot = snapshot;
		this.cylinders = cylinders;
		this.diskGroup = diskGroup;
		this.virtual = virtual;
        this.meta = meta;
        this.virtualStorage = virtualStorage;
        this.head = head;
        this.protectionType = protectionType;
        this.autoTierPolicyId = autoTierPolicyId;
        this.autoTiering = autoTiering;
        this.uuid = uuid;
        this.mainframe = mainframe;
	}

    /** detected constructor */
    public Volume(Long id, Long originId, String name, String simpleName, String label, long capacityMB,
                  long rawCapacityMB, long actualCapacityMB, String type, Long storageId, Long internalVolumeId,
                  Long qtreeId, boolean thinProvisioned, boolean replicaSource, boolean replicaTarget, boolean snapshot,
                  long cylinders, String diskGroup, boolean virtual, boolean meta, String virtualStorage, String head,
                  String protectionType, Long autoTierPolicyId, boolean autoTiering, String uuid, boolean mainframe) {
        // In the detection form only id and origin id go to the superclass, and no change or time
        // values are passed.
        super(id, originId);
        this.name = name;
        this.simpleName = simpleName;
        this.label = label;
        this.capacityMB = capacityMB;
        this.rawCapacityMB = rawCapacityMB;
        this.actualCapacityMB = actualCapacityMB;
        this.type = type;
        this.storageId = storageId;
        this.internalVolumeId = internalVolumeId;
        this.qtreeId = qtreeId;
        this.thinProvisioned = thinProvisioned;
        this.replicaSource = replicaSource;
        this.replicaTarget = replicaTarget;
        this.snapshot = snapshot;
        this.cylinders = cylinders;
        this.diskGroup = diskGroup;
        this.virtual = virtual;
        this.meta = meta;
        this.virtualStorage = virtualStorage;
        this.head = head;
        this.protectionType = protectionType;
        this.autoTierPolicyId = autoTierPolicyId;
        this.autoTiering = autoTiering;
        this.uuid = uuid;
        this.mainframe = mainframe;
    }

    /**
     * Copy constructor
     */
    public Volume(Volume volume) {
        // Reads every field through its getter and routes through the reporting constructor, so
        // change id, times and create/terminate flags carry over too. The copy is shallow: it
        // shares the same String and Long instances.
        this(volume.getId(), volume.getOriginId(), volume.getName(), volume.getSimpleName(), volume.getLabel(),
             volume.getCapacityMB(), volume.getRawCapacityMB(), volume.getActualCapacityMB(), volume.getType(),
             volume.getStorageId(), volume.getInternalVolumeId(), volume.getQtreeId(), volume.isThinProvisioned(),
             volume.isReplicaSource(), volume.isReplicaTarget(), volume.isSnapshot(), volume.getCylinders(),
             volume.getDiskGroup(), volume.isVirtual(), volume.isMeta(), volume.getVirtualStorage(), volume.getHead(),
             volume.getProtectionType(), volume.getAutoTierPolicyId(), volume.isAutoTiering(), volume.getUuid(),
             volume.isMainframe(), volume.getChangeId(), volume.getStartTime(), volume.getEndTime(),
             volume.getCreateTime(), volume.isCreateRecord(), volume.isTerminateRecord());
    }

	@Override
    public Key getKey() {
        // Only storageId and name form the key, so two volumes with the same name on the same
        // storage map to the same key. update changes neither of them, but setName and
        // setStorageId do.
        return new VolumeKey(storageId, name);
    }

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the capacity
	 */
	public long getCapacityMB() {
		return capacityMB;
	}

	/**
	 * @param capacity the capacity to set
	 */
	public void setCapacityMB(long capacity) {
		this.capacityMB = capacity;
	}

    public long getRawCapacityMB() {
        return rawCapacityMB;
    }

    public void setRawCapacityMB(long rawCapacityMB) {
        this.rawCapacityMB = rawCapacityMB;
    }

    public long getActualCapacityMB() {
        return actualCapacityMB;
    }

    public void setActualCapacityMB(long actualCapacityMB) {
        this.actualCapacityMB = actualCapacityMB;
    }

    public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	/**
	 * @param cylinders the cylinders to set
	 */
	public void setCylinders(long cylinders) {
		this.cylinders = cylinders;
	}

	/**
	 * @param diskGroup the diskGroup to set
	 */
	public void setDiskGroup(String diskGroup) {
		this.diskGroup = diskGroup;
	}

	/**
	 * @param replicaSource the replicaSource to set
	 */
	public void setReplicaSource(boolean replicaSource) {
		this.replicaSource = replicaSource;
	}

	/**
	 * @param replicaTarget the replicaTarget to set
	 */
	public void setReplicaTarget(boolean replicaTarget) {
		this.replicaTarget = replicaTarget;
	}

	/**
	 * @param snapshot the snapshot to set
	 */
	public void setSnapshot(boolean snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the storageId
	 */
	public Long getStorageId() {
		return storageId;
	}

	public void setStorageId(Long storageId) {
		this.storageId = storageId;
	}

	/**
	 * @return replicaSource
	 */
	public boolean isReplicaSource() {
		return replicaSource;
	}

	/**
	 * @return replicaTarget
	 */
	public boolean isReplicaTarget() {
		return replicaTarget;
	}

	/**
	 * @return snapshot
	 */
	public boolean isSnapshot() {
		return snapshot;
	}

	/**
	 * @return cylinders
	 */
	public long getCylinders() {
		return cylinders;
	}

	/**
	 * @return diskGroup
	 */
	public String getDiskGroup() {
		return diskGroup;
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

    public boolean isThinProvisioned() {
        return thinProvisioned;
    }

    public void setThinProvisioned(boolean thinProvisioned) {
        this.thinProvisioned = thinProvisioned;
    }

    public boolean isMeta() {
        return meta;
    }

    public void setMeta(boolean meta) {
        this.meta = meta;
    }

    public String getVirtualStorage() {
        return virtualStorage;
    }

    public void setVirtualStorage(String virtualStorage) {
        this.virtualStorage = virtualStorage;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(String protectionType) {
        this.protectionType = protectionType;
    }

    public Long getAutoTierPolicyId() {
        return autoTierPolicyId;
    }

    public boolean isAutoTiering() {
        return autoTiering;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isMainframe() {
        return mainframe;
    }

    public void setMainframe(boolean mainframe) {
        this.mainframe = mainframe;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    /**
     * @see com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject#update(com.seldania.sanscreen.
     * server.dataobject.historyobject.originobject.OriginObject)
     */
    @Override
    public boolean update(OriginObject other) {
        // The cast is unchecked, so a non-Volume argument throws ClassCastException. The other
        // volume's name and storageId are never passed on.
        Volume o = (Volume) other;
        return update(o.getSimpleName(), o.getLabel(), o.getCapacityMB(), o.getRawCapacityMB(), o.getActualCapacityMB(),
                      o.getType(), o.getInternalVolumeId(), o.getQtreeId(), o.isThinProvisioned(), o.isReplicaSource(),
                      o.isReplicaTarget(), o.isSnapshot(), o.getCylinders(), o.getDiskGroup(), o.isVirtual(), o.isMeta(),
                      o.getVirtualStorage(), o.getHead(), o.getProtectionType(), o.getAutoTierPolicyId(),
                      o.isAutoTiering(), o.getUuid(), o.isMainframe());
    }

    /**
	 * @return true if this OriginObject provider was updated.
	 */
	public boolean update(String simpleName, String label, long capacityMB, long rawCapacityMB, long actualCapacityMB,
	                      String type, Long internalVolumeId, Long qtreeId, boolean thinProvisioned, boolean replicaSource,
                          boolean replicaTarget, boolean snapshot, long cylinders, String diskGroup, boolean virtual,
                          boolean meta, String virtualStorage, String head, String protectionType, Long autoTierPolicyId,
                          boolean autoTiering, String uuid, boolean mainframe) {
		// The flag is reset first, so the returned value reflects only this comparison.
		setUnchanged();

		// simpleName is the only field compared null-safely. The other strings and Long ids are
		// compared by calling equals on this object's own field, so those fields must be non-null.
		// Example: if only capacityMB differs, 100 here against 200 given, the branch is taken and
		// every field below is overwritten with the given values.
		if (!this.label.equals(label) || !(simpleName != null ? simpleName.equals(this.simpleName) : this.simpleName == null) ||
				this.capacityMB != capacityMB || this.rawCapacityMB != rawCapacityMB || this.actualCapacityMB != actualCapacityMB ||
				!this.type.equals(type) || !this.internalVolumeId.equals(internalVolumeId) ||
				!this.qtreeId.equals(qtreeId) || this.thinProvisioned != thinProvisioned ||
				this.replicaSource != replicaSource || this.replicaTarget != replicaTarget ||
                this.snapshot != snapshot || this.cylinders != cylinders ||
				!this.diskGroup.equals(diskGroup) || this.virtual != virtual || this.meta != meta ||
                !this.virtualStorage.equals(virtualStorage) || !this.head.equals(head) ||
                !this.protectionType.equals(protectionType) || !this.autoTierPolicyId.equals(autoTierPolicyId) ||
                this.autoTiering != autoTiering || !this.uuid.equals(uuid) || this.mainframe != mainframe) {
            // All fields are replaced together even when only one differs. None of the assignments
            // depends on another, so their order does not matter.
            this.simpleName = simpleName;
            this.type = type;
            this.internalVolumeId = internalVolumeId;
            this.qtreeId = qtreeId;
            this.thinProvisioned = thinProvisioned;
			this.label = label;
			this.capacityMB = capacityMB;
            this.rawCapacityMB = rawCapacityMB;
            this.actualCapacityMB = actualCapacityMB;
            this.replicaSource = replicaSource;
            this.replicaTarget = replicaTarget;
			this.snapshot = snapshot;
			this.cylinders = cylinders;
			this.diskGroup = diskGroup;
			this.virtual = virtual;
            this.meta = meta;
            this.virtualStorage = virtualStorage;
            this.head = head;
            this.protectionType = protectionType;
            this.autoTierPolicyId = autoTierPolicyId;
            this.autoTiering = autoTiering;
            this.uuid = uuid;
            this.mainframe = mainframe;
            setUpdated();
        }
        return isUpdate();
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The superclass fields must match before the volume fields are compared.
		if (!super.equals(o)) return false;

		Volume volume = (Volume) o;

		// Unlike update, this also compares name and storageId. Every object field except
		// simpleName is dereferenced on this side, so those fields must be non-null.
		return actualCapacityMB == volume.actualCapacityMB && capacityMB == volume.capacityMB &&
				cylinders == volume.cylinders && meta == volume.meta &&
				rawCapacityMB == volume.rawCapacityMB && replicaSource == volume.replicaSource &&
				replicaTarget == volume.replicaTarget && snapshot == volume.snapshot &&
				thinProvisioned == volume.thinProvisioned && virtual == volume.virtual &&
				diskGroup.equals(volume.diskGroup) && head.equals(volume.head) && internalVolumeId.equals(volume.internalVolumeId) &&
				qtreeId.equals(volume.qtreeId) && label.equals(volume.label) && name.equals(volume.name) &&
				(simpleName != null ? simpleName.equals(volume.simpleName) : volume.simpleName == null) &&
				protectionType.equals(volume.protectionType) && storageId.equals(volume.storageId) &&
				type.equals(volume.type) && virtualStorage.equals(volume.virtualStorage) &&
				autoTierPolicyId.equals(volume.autoTierPolicyId) && autoTiering == volume.autoTiering &&
				uuid.equals(volume.uuid) && mainframe == volume.mainframe;
	}

	@Override
	public String toString() {
		// Capacity values are printed inside quotes, while cylinders and the flags are not.
		// internalVolumeId, qtreeId and thinProvisioned are left out.
		final StringBuffer sb = new StringBuffer();
		sb.append("Volume");
		sb.append("{name='").append(name).append('\'');
		sb.append(", simpleName='").append(simpleName).append('\'');
		sb.append(", label='").append(label).append('\'');
		sb.append(", type='").append(type).append('\'');
		sb.append(", capacityMB='").append(capacityMB).append('\'');
        sb.append(", rawcapacityMB='").append(rawCapacityMB).append('\'');
        sb.append(", actualCapacityMB='").append(actualCapacityMB).append('\'');
		sb.append(", cylinders=").append(cylinders);
		sb.append(", diskGroup='").append(diskGroup).append('\'');
		sb.append(", virtual=").append(virtual);
		sb.append(", replicaSource=").append(replicaSource);
		sb.append(", replicaTarget=").append(replicaTarget);
		sb.append(", snapshot=").append(snapshot);
		sb.append(", storageId=").append(storageId);
        sb.append(", meta=").append(meta);
        sb.append(", virtualStorage=").append(virtualStorage);
        sb.append(", head=").append(head);
        sb.append(", protectionType=").append(protectionType);
        sb.append(", autoTierPolicyId=").append(autoTierPolicyId);
        sb.append(", autoTiering=").append(autoTiering);
        sb.append(", uuid=").append(uuid);
        sb.append(", mainframe=").append(mainframe);
		sb.append('}');
		return sb.toString();
	}

    /**
     * Calculate the simple name of the specified volume: its last one or two path segments
     * @return simple name
     */
    public static String calculateVolumeSimpleName(String name) {
        // A null name throws NullPointerException here. The test pos > 0 means a slash at index 0
        // does not count as a separator. Example: 'a/b/c' gives pos 3, ret 'c', prefix 'a/b' and
        // inner pos 1, so the result is 'b/c'. '/x/vol' gives 'vol' because the inner slash sits
        // at index 0, and '/vol' and 'vol' come back unchanged.
        int pos = name.lastIndexOf('/');
        if (pos > 0) {
            String ret = name.substring(pos + 1);
            String prefix = name.substring(0, pos);
            pos = prefix.lastIndexOf('/');
            if (pos > 0) {
                ret = prefix.substring(pos + 1) + "/" + ret;
            }
            return ret;
        } else {
            return name;
        }
    }

	/**
	 * @see com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject#getObjectType()
	 */
	@Override
	public ObjectType getObjectType() {
		// Every instance reports the same fixed object type.
		return ObjectType.VOLUME;
	}

    /**
     * Holds per-object attributes tied to objId: the last known access time and a virtualized
     * type. equals and hashCode use only those two values and ignore objId and update time.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1L;

        public enum VirtualizedType {
            STANDARD,
            VIRTUAL,
            BACKEND
        }

        private long lastKnownAccessTime;
        private VirtualizedType virtualizedType;

        public DynamicAttributes() {
        }

        /**
         * Fresh values: 0 goes to the superclass as the second argument and virtualizedType stays
         * null. calcDbHashCode runs last, after both fields are assigned.
         */
        public DynamicAttributes(Long objId, long lastKnownAccessTime) {
            super(objId, 0);
            this.lastKnownAccessTime = lastKnownAccessTime;
            calcDbHashCode();
        }

        public DynamicAttributes(Long objId, long lastKnownAccessTime, VirtualizedType virtualizedType,
                                 long updateTime, int dbHashCode) {
            // Rebuilds from stored values, taking the update time and dbHashCode as given instead
            // of recomputing them.
            super(objId, updateTime, dbHashCode);
            this.lastKnownAccessTime = lastKnownAccessTime;
            this.virtualizedType = virtualizedType;
        }

        public long getLastKnownAccessTime() {
            return lastKnownAccessTime;
        }

        public void setLastKnownAccessTime(long lastKnownAccessTime) {
            this.lastKnownAccessTime = lastKnownAccessTime;
        }

        public VirtualizedType getVirtualizedType() {
            return virtualizedType;
        }

        public void setVirtualizedType(VirtualizedType virtualizedType) {
            this.virtualizedType = virtualizedType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DynamicAttributes that = (DynamicAttributes) o;

            // Enums compare by identity, so == also matches two null types.
            return lastKnownAccessTime == that.lastKnownAccessTime && virtualizedType == that.virtualizedType;
        }

        @Override
        public int hashCode() {
            // Folds the long's high 32 bits into its low 32 before narrowing to int. Example:
            // 0x100000005 XOR 1 is 0x100000004, which casts to 4; with a null type the result is
            // 31*4+0 = 124.
            int result = (int)(lastKnownAccessTime ^ (lastKnownAccessTime >>> 32));
            result = 31 * result + (virtualizedType != null ? virtualizedType.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Volume.DynamicAttributes{" +
                    "objId=" + objId +
                    ", lastKnownAccessTime=" + lastKnownAccessTime +
                    ", virtualizedType=" + virtualizedType +
                    '}';
        }
    }

    /**
     * Follows the same pattern as DynamicAttributes, here for used and written capacity in MB.
     * equals and hashCode use only those two values.
     */
    public static class CapacityDynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1L;

        private long usedCapacityMB;
        private long writtenCapacityMB;

        public CapacityDynamicAttributes() {
        }

        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long writtenCapacityMB) {
            // 0 goes to the superclass as the second argument, and calcDbHashCode runs after both
            // capacities are set.
            super(objId, 0);
            this.usedCapacityMB = usedCapacityMB;
            this.writtenCapacityMB = writtenCapacityMB;
            calcDbHashCode();
        }

        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long writtenCapacityMB, long updateTime,
                                         int dbHashCode) {
            // The stored update time and dbHashCode are taken as given and not recomputed.
            super(objId, updateTime, dbHashCode);
            this.usedCapacityMB = usedCapacityMB;
            this.writtenCapacityMB = writtenCapacityMB;
        }

        public long getUsedCapacityMB() {
            return usedCapacityMB;
        }

        public void setUsedCapacityMB(long usedCapacityMB) {
            this.usedCapacityMB = usedCapacityMB;
        }

        public long getWrittenCapacityMB() {
            return writtenCapacityMB;
        }

        public void setWrittenCapacityMB(long writtenCapacityMB) {
            this.writtenCapacityMB = writtenCapacityMB;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;

            return usedCapacityMB == that.usedCapacityMB && writtenCapacityMB == that.writtenCapacityMB;
        }

        @Override
        public int hashCode() {
            // Each long is folded to 32 bits the same way. Example: used 10 and written 3 give
            // 31*10+3 = 313.
            int result = (int)(usedCapacityMB ^ (usedCapacityMB >>> 32));
            result = 31 * result + (int)(writtenCapacityMB ^ (writtenCapacityMB >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "Volume.CapacityDynamicAttributes{" +
                    "objId=" + objId +
                    ", usedCapacityMB=" + usedCapacityMB +
                    ", writtenCapacityMB=" + writtenCapacityMB +
                    '}';
        }
    }

}
