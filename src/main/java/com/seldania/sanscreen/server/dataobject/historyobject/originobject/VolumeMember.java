/*
 * Describes one member component of a volume: name, label, capacities, type, owning pool, thin
 * flag, cylinders, rank, disk group and uuid. getKey identifies a member by volume id and name,
 * and update compares and rewrites the other ten descriptive fields as a group, never the key
 * fields. Both full constructors are copied into by the copy constructor, which carries the
 * history fields as well. The nested CapacityDynamicAttributes holds a member's used capacity
 * together with the object id, update time and db hash code kept by AbstractDynamicAttributes.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMemberKey;

import java.util.Objects;

public class VolumeMember extends OriginObject {

    private static final long serialVersionUID = 1L;

    private String name;

    private String label;

    private long capacityMB;

    private long rawCapacityMB;

    private String type;

    private Long volumeId;

    private Long storagePoolId;

    private boolean thinProvisioned;

    private long cylinders;

    private long rank;

    private String diskGroup;

    private String uuid;

    /**
     * Only reachable from inside the class or by reflection; every field stays at its default.
     */
    private VolumeMember() {
        super();
    }

    /**
     * Without history fields; only id and originId go to the parent.
     */
    public VolumeMember(Long id, Long originId, String name, String label, long capacityMB, long rawCapacityMB, String type, Long volumeId, Long storagePoolId, boolean thinProvisioned, long cylinders,
                        long rank, String diskGroup, String uuid) {

        super(id, originId);

        this.name = name;
        this.label = label;
        this.capacityMB = capacityMB;
        this.rawCapacityMB = rawCapacityMB;
        this.type = type;
        this.volumeId = volumeId;
        this.storagePoolId = storagePoolId;
        this.thinProvisioned = thinProvisioned;
        this.cylinders = cylinders;
        this.rank = rank;
        this.diskGroup = diskGroup;
        this.uuid = uuid;
    }

    /**
     * Full form with change id, times and create/terminate flags, used by the copy constructor.
     */
    public VolumeMember(Long id, Long originId, String name, String label, long capacityMB, long rawCapacityMB, String type, Long volumeId, Long storagePoolId, boolean thinProvisioned,
                        long cylinders, long rank, String diskGroup, String uuid, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {

        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);

        this.name = name;
        this.label = label;
        this.capacityMB = capacityMB;
        this.rawCapacityMB = rawCapacityMB;
        this.type = type;
        this.volumeId = volumeId;
        this.storagePoolId = storagePoolId;
        this.thinProvisioned = thinProvisioned;
        this.cylinders = cylinders;
        this.rank = rank;
        this.diskGroup = diskGroup;
        this.uuid = uuid;
    }

    /**
     * Copies every field, including storage pool, uuid and all history fields.
     */
    public VolumeMember(VolumeMember volumeMember) {
        this(volumeMember.getId(), volumeMember.getOriginId(), volumeMember.getName(), volumeMember.getLabel(), volumeMember.getCapacityMB(), volumeMember.getRawCapacityMB(),
             volumeMember.getType(), volumeMember.getVolumeId(), volumeMember.getStoragePoolId(), volumeMember.isThinProvisioned(),
             volumeMember.getCylinders(), volumeMember.getRank(), volumeMember.getDiskGroup(), volumeMember.getUuid(), volumeMember.getChangeId(), volumeMember.getStartTime(),
             volumeMember.getEndTime(), volumeMember.getCreateTime(), volumeMember.isCreateRecord(), volumeMember.isTerminateRecord());

    }

    @Override
    public Key getKey() {

        // Only volumeId and name form the key; update leaves both alone, so only setName or
        // setVolumeId can change a member's key.
        return new VolumeMemberKey(volumeId, name);
    }

    public String getLabel() {

        return label;
    }

    public long getCapacityMB() {

        return capacityMB;
    }

    public long getRawCapacityMB() {

        return rawCapacityMB;
    }

    public String getName() {

        return name;
    }

    public String getType() {

        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCapacityMB(long capacityMB) {
        this.capacityMB = capacityMB;
    }

    public void setRawCapacityMB(long rawCapacityMB) {
        this.rawCapacityMB = rawCapacityMB;
    }

    public void setCylinders(long cylinders) {
        this.cylinders = cylinders;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getVolumeId() {

        return volumeId;
    }

    public void setVolumeId(Long volumeId) {

        this.volumeId = volumeId;
    }

    public String getDiskGroup() {
        return diskGroup;
    }

    public void setDiskGroup(String diskGroup) {
        this.diskGroup = diskGroup;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean update(OriginObject emObj) {

        // Throws ClassCastException if any other OriginObject subtype is passed.
        VolumeMember volume = (VolumeMember) emObj;
        // Name and volumeId of the incoming member are not passed, so they are never copied over.
        return update(volume.getLabel(), volume.getCapacityMB(), volume.getRawCapacityMB(),
                      volume.getType(), volume.getCylinders(), volume.getRank(), volume.getDiskGroup(), volume.getStoragePoolId(), volume.isThinProvisioned(), volume.getUuid());
    }

    /**
     * Resets the update state, then overwrites all ten fields together if any one differs, and
     * marks the object updated. The stored label, type, diskGroup, storagePoolId and uuid may be
     * null, since they are compared null-safely. A null argument compares as different from a
     * non-null value and is stored as null.
     */
    public boolean update(String label, long capacityMB, long rawCapacityMB, String type, long cylinders, long rank, String diskGroup, Long storagePoolId, boolean thinProvisioned,
                          String uuid) {

        // Resetting first makes the return value reflect only this call.
        this.setUnchanged();

        // For example, with every field equal except rank 1 against 2, the condition is true and
        // all ten fields are rewritten, turning a meta head into a non-head.
        if (!Objects.equals(this.label, label) || this.capacityMB != capacityMB || this.rawCapacityMB != rawCapacityMB || !Objects.equals(this.type, type) || this.cylinders != cylinders || this.rank != rank
                            || !Objects.equals(this.diskGroup, diskGroup) || !Objects.equals(this.storagePoolId, storagePoolId) || this.thinProvisioned != thinProvisioned || !Objects.equals(this.uuid, uuid)) {

            this.type = type;
            this.label = label;
            this.capacityMB = capacityMB;
            this.rawCapacityMB = rawCapacityMB;
            this.cylinders = cylinders;
            this.rank = rank;
            this.diskGroup = diskGroup;
            this.storagePoolId = storagePoolId;
            this.thinProvisioned = thinProvisioned;
            this.uuid = uuid;
            this.setUpdated();
        }

        return this.isUpdate();
    }

    /**
     * getClass comparison means a subclass instance is never equal to a plain VolumeMember.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        VolumeMember that = (VolumeMember) o;

        // Uses plain equals on diskGroup, label, name, storagePoolId, type, volumeId and uuid, so
        // these must be non-null on this object when comparing, although update accepts nulls for
        // several of them.
        return capacityMB == that.capacityMB && cylinders == that.cylinders && rank == that.rank && rawCapacityMB == that.rawCapacityMB
                            && thinProvisioned == that.thinProvisioned && diskGroup.equals(that.diskGroup) && label.equals(that.label) && name.equals(that.name) && storagePoolId
                            .equals(that.storagePoolId) && type.equals(that.type) && volumeId.equals(that.volumeId) && uuid.equals(that.uuid);
    }

    @Override
    public String toString() {
        // Prints only name, type, volumeId and uuid; capacities, pool and rank are left out.
        return "VolumeMember{" +
                        "name='" + name + '\'' +
                        ", type='" + type + '\'' +
                        ", volumeId=" + volumeId +
                        ", uuid=" + uuid +
                        '}';
    }

    public long getCylinders() {
        return this.cylinders;
    }

    public long getRank() {
        return this.rank;
    }

    /**
     * True only for rank exactly 1, e.g. rank 0 or 2 gives false.
     */
    public boolean isMetaHead() {
        return this.rank == 1;
    }

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    public boolean isThinProvisioned() {
        return thinProvisioned;
    }

    public void setThinProvisioned(boolean thinProvisioned) {
        this.thinProvisioned = thinProvisioned;
    }

    /**
     * Returns false for every member; no field feeds it.
     */
    public boolean isDedupeEnabled() {
        return false; // Todo Need to rectify is it needed under volumemember
    }

    /**
     * Holds a member's used capacity in megabytes alongside the id, update time and db hash code
     * managed by AbstractDynamicAttributes.
     */
    public static class CapacityDynamicAttributes extends AbstractDynamicAttributes {

        private static final long serialVersionUID = 1L;

        private long usedCapacityMB;

        public CapacityDynamicAttributes() {
            super();
        }

        /**
         * Assigns usedCapacityMB before calling calcDbHashCode, so the computed hash is taken
         * after the value is in place.
         */
        public CapacityDynamicAttributes(Long objId, long usedCapacityMB) {
            super(objId, 0);
            this.usedCapacityMB = usedCapacityMB;
            calcDbHashCode();
        }

        /**
         * Takes the update time and db hash code as given, e.g. from stored data, and does not
         * recompute the hash.
         */
        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long updateTime, int dbHashCode) {
            super(objId, updateTime, dbHashCode);
            this.usedCapacityMB = usedCapacityMB;
        }

        public long getUsedCapacityMB() {
            return this.usedCapacityMB;
        }

        /**
         * Changes only the field; the db hash code set at construction is not recomputed.
         */
        public void setUsedCapacityMB(long usedCapacityMB) {
            this.usedCapacityMB = usedCapacityMB;
        }

        /**
         * Equality rests on usedCapacityMB alone; objId, update time and db hash code are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;

            return usedCapacityMB == that.usedCapacityMB;
        }

        @Override
        public int hashCode() {
            // Folds the long's high and low halves by XOR, e.g. 5 MB gives 5 and 4294967296 MB
            // (high half 1, low half 0) gives 1.
            return (int) (usedCapacityMB ^ (usedCapacityMB >>> 32));
        }

        @Override
        public String toString() {
            return "VolumeMember.CapacityDynamicAttributes{" + "objId=" + objId + ", usedCapacityMB=" + usedCapacityMB + '}';
        }
    }
}
