/*
 * Holds one member of a volume as a history record: its sizes, type, pool, rank, disk group and
 * uuid, plus the change-tracking state inherited from OriginObject. getKey builds the identity
 * from volumeId and name, and update never touches those two fields. update(OriginObject) unpacks
 * a newer instance into the field-by-field update. That method clears the update flag, overwrites
 * every mutable field together when any one of them differs, and returns isUpdate(). The nested
 * CapacityDynamicAttributes keeps used capacity apart from the record, with its own equality based
 * on that one value.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMemberKey;

import java.util.Objects;

public class VolumeMember extends OriginObject
{
    private static final long serialVersionUID = 1L;

    private String name; // The short name of this VolumeMember.
    private String label; // The label of the VolumeMember.
    private long capacityMB; // The capacity (in MB) of the VolumeMember.
    private long rawCapacityMB; // The raw capacity (in MB) of the VolumeMember.
    private String type; // Type of volume
    private Long volumeId; // Id of volume this member belongs to.
    private Long storagePoolId; // The id of the storagePool this member derived from.
    private boolean thinProvisioned; // Is it a thin volume
    private long cylinders;
    private long rank; // Position of this member; 1 marks the meta head
    private String diskGroup; // DiskGroup of this member
    private String uuid; // UUID of this member.

    /**
     * Leaves every field at its default (null, 0 or false) and can only be reached from inside the
     * class or by reflection.
     */
    private VolumeMember()
    {
    }

    /**
     * Passes only id and originId up, so the change id, times and create/terminate flags keep
     * whatever the two-argument OriginObject constructor gives them.
     */
    public VolumeMember(
            Long id,
            Long originId,
            String name,
            String label,
            long capacityMB,
            long rawCapacityMB,
            String type,
            Long volumeId,
            Long storagePoolId,
            boolean thinProvisioned,
            long cylinders,
            long rank,
            String diskGroup,
            String uuid)
    {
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
     * Takes the full history state as well, which lets the copy constructor reproduce an instance
     * exactly.
     */
    public VolumeMember(
            Long id,
            Long originId,
            String name,
            String label,
            long capacityMB,
            long rawCapacityMB,
            String type,
            Long volumeId,
            Long storagePoolId,
            boolean thinProvisioned,
            long cylinders,
            long rank,
            String diskGroup,
            String uuid,
            int changeId,
            long startTime,
            long endTime,
            long createTime,
            boolean isCreate,
            boolean isTerminate)
    {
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

    // Copy constructor
    public VolumeMember(VolumeMember input)
    {
        // Carries over the history fields and flags too; the String and Long values are immutable,
        // so sharing their references cannot link the copy to the original.
        this(input.getId(), input.getOriginId(), input.getName(), input.getLabel(), input.getCapacityMB(),
             input.getRawCapacityMB(), input.getType(), input.getVolumeId(), input.getStoragePoolId(),
             input.isThinProvisioned(), input.getCylinders(), input.getRank(), input.getDiskGroup(), input.getUuid(),
             input.getChangeId(), input.getStartTime(), input.getEndTime(), input.getCreateTime(),
             input.isCreateRecord(), input.isTerminateRecord());
    }

    @Override
    public Key getKey()
    {
        // Only volumeId and name form the key, so a member with volumeId 7 and name "m1" keeps the
        // same key whatever its capacity, rank or uuid become.
        return new VolumeMemberKey(volumeId, name);
    }

    public String getLabel()
    {
        return label;
    }

    public long getCapacityMB()
    {
        return capacityMB;
    }

    public long getRawCapacityMB()
    {
        return rawCapacityMB;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Changing name, like changing volumeId, changes what getKey returns.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setCapacityMB(long capacityMB)
    {
        this.capacityMB = capacityMB;
    }

    public void setRawCapacityMB(long rawCapacityMB)
    {
        this.rawCapacityMB = rawCapacityMB;
    }

    public void setCylinders(long cylinders)
    {
        this.cylinders = cylinders;
    }

    public void setRank(long rank)
    {
        this.rank = rank;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Long getVolumeId()
    {
        return volumeId;
    }

    public void setVolumeId(Long volumeId)
    {
        this.volumeId = volumeId;
    }

    public String getDiskGroup()
    {
        return diskGroup;
    }

    public void setDiskGroup(String diskGroup)
    {
        this.diskGroup = diskGroup;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    @Override
    public boolean update(OriginObject newObject)
    {
        // Throws ClassCastException for any other OriginObject type; name and volumeId are not
        // passed on because they make up the key.
        VolumeMember newVolumeMember = (VolumeMember) newObject;
        return update(
                newVolumeMember.getLabel(),
                newVolumeMember.getCapacityMB(),
                newVolumeMember.getRawCapacityMB(),
                newVolumeMember.getType(),
                newVolumeMember.getCylinders(),
                newVolumeMember.getRank(),
                newVolumeMember.getDiskGroup(),
                newVolumeMember.getStoragePoolId(),
                newVolumeMember.isThinProvisioned(),
                newVolumeMember.getUuid());
    }

    /**
     * The stored label, type, diskGroup, storagePoolId and uuid may be null, because they are
     * compared null-safely. A null argument compares unequal to a non-null value, and it is stored.
     */
    public boolean update(
            String label,
            long capacityMB,
            long rawCapacityMB,
            String type,
            long cylinders,
            long rank,
            String diskGroup,
            Long storagePoolId,
            boolean thinProvisioned,
            String uuid)
    {
        // Clearing the flag first makes the result describe only this call; a flag left from an
        // earlier call would otherwise be returned even when nothing differs.
        setUnchanged(); // Confirmed to not be updated yet
        // All values must be the same to be considered unchanged
        if (!(Objects.equals(this.label, label) && this.capacityMB == capacityMB && this.rawCapacityMB == rawCapacityMB &&
              Objects.equals(this.type, type) && this.cylinders == cylinders && this.rank == rank &&
              Objects.equals(this.diskGroup, diskGroup) && Objects.equals(this.storagePoolId, storagePoolId) &&
              this.thinProvisioned == thinProvisioned && Objects.equals(this.uuid, uuid)))
        {
            // All fields are rewritten together, including equal ones. For example, if only rank
            // differs (2 stored, 3 given), the other nine values are rewritten with the same
            // values and the record is marked updated.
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

            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The exact-class check means an instance of a subclass never equals a plain VolumeMember.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        // Inherited state must match before any member field is looked at.
        if (!super.equals(o))
        {
            return false;
        }

        VolumeMember that = (VolumeMember) o;

        // Unlike update, this calls equals on this object's own reference fields, so they are
        // assumed non-null here.
        return capacityMB == that.capacityMB &&
               cylinders == that.cylinders &&
               rank == that.rank &&
               rawCapacityMB == that.rawCapacityMB &&
               thinProvisioned == that.thinProvisioned &&
               diskGroup.equals(that.diskGroup) &&
               label.equals(that.label) &&
               name.equals(that.name) &&
               storagePoolId.equals(that.storagePoolId) &&
               type.equals(that.type) &&
               volumeId.equals(that.volumeId) &&
               uuid.equals(that.uuid);
    }

    @Override
    public String toString()
    {
        // Only the identifying fields and uuid are printed; sizes, rank and pool are left out.
        return "VolumeMember{" + "name='" + name + '\'' + ", type='" + type + '\'' + ", volumeId=" + volumeId +
               ", uuid=" + uuid + '}';
    }

    public long getCylinders()
    {
        return cylinders;
    }

    public long getRank()
    {
        return rank;
    }

    public boolean isMetaHead()
    {
        // A rank of 1 gives true; 0, 2 or any other rank gives false.
        return (rank == 1);
    }

    public Long getStoragePoolId()
    {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId)
    {
        this.storagePoolId = storagePoolId;
    }

    public boolean isThinProvisioned()
    {
        return thinProvisioned;
    }

    public void setThinProvisioned(boolean thinProvisioned)
    {
        this.thinProvisioned = thinProvisioned;
    }

    public boolean isDedupeEnabled()
    {
        // The answer is fixed and does not depend on any field.
        return false;
    }

    // ------------- Classes for Dynamic Attributes -------------

    public static class CapacityDynamicAttributes extends AbstractDynamicAttributes
    {
        private static final long serialVersionUID = 1L;
        /**
         * Used capacity in MBs in a Volume Member.
         */
        private long usedCapacityMB;

        /**
         * Leaves usedCapacityMB at 0 and the inherited fields at their defaults.
         */
        public CapacityDynamicAttributes()
        {
        }

        public CapacityDynamicAttributes(Long objId, long usedCapacityMB)
        {
            // The second argument is fixed at 0. calcDbHashCode runs after usedCapacityMB is
            // assigned, so whatever it computes sees the new value.
            super(objId, 0);
            this.usedCapacityMB = usedCapacityMB;
            this.calcDbHashCode();
        }

        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long updateTime, int dbHashCode)
        {
            // Takes the stored update time and hash code as given instead of recomputing them.
            super(objId, updateTime, dbHashCode);
            this.usedCapacityMB = usedCapacityMB;
        }

        public long getUsedCapacityMB()
        {
            return usedCapacityMB;
        }

        public void setUsedCapacityMB(long usedCapacityMB)
        {
            // Does not recompute the db hash code; only the two-argument constructor calls
            // calcDbHashCode.
            this.usedCapacityMB = usedCapacityMB;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;

            // Only usedCapacityMB is compared; objId and the inherited times are ignored, so
            // attributes of two different objects with the same used capacity are equal.
            if (usedCapacityMB != that.usedCapacityMB)
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            // Folds the 64-bit value into 32 bits by XOR-ing its two halves; for example 5 gives
            // 5, and 4294967296 (2^32) gives 1.
            return (int) (usedCapacityMB ^ (usedCapacityMB >>> 32));
        }

        @Override
        public String toString()
        {
            return "VolumeMember.CapacityDynamicAttributes{objId=" + objId + ", usedCapacityMB=" + usedCapacityMB + '}';
        }
    }
}
