/*
 * Keeps one internal volume's attributes in a mutable object whose identity is the pair storageId
 * and identifier, as returned by getKey. The two update methods compare incoming values with the
 * current ones. When any tracked field differs, they overwrite the whole tracked set and mark the
 * object through the parent's setUnchanged, setUpdated and isUpdate; update never changes
 * storageId. Two nested classes hold further per-volume figures with value-based equals and
 * hashCode, and only their fresh-value constructors run calcDbHashCode. Builder gathers the same
 * fields plus change id, times and flags, rejects a missing id or identifier, and creates
 * instances through the full constructor.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.InternalVolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Mutable origin object for an internal volume, identified by storageId and identifier. update
 * reports and applies changes to the tracked fields.
 */
public class InternalVolume extends OriginObjectWithExtendedData implements Serializable
{
    /**
     * Changing this value stops instances serialized under the current value from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Half of the key from getKey. Builder.build refuses null or empty here, but the constructors,
     * setIdentifier and update accept either.
     */
    private String identifier;
    private String name;
    /**
     * Stored only as passed in. No code in this class fills it from name, though
     * calculateInternalVolumeSimpleName is one way a caller could derive it.
     */
    private String simpleName;
    /**
     * Part of the key; update neither compares nor replaces it.
     */
    private Long storageId;
    /**
     * storagePoolId and cloneSourceId are boxed Longs compared with Objects.equals in update. Null
     * on both sides counts as unchanged, and two Long objects holding the same number compare
     * equal regardless of identity.
     */
    private Long storagePoolId;
    private String spaceGuarantee;
    /**
     * The four flags are primitives, so an instance built without setting them holds false, and
     * update compares them with !=.
     */
    private boolean thinProvisioned;
    private boolean thinProvisioningSupported;
    private boolean dedupeEnabled;
    private boolean compressionEnabled;
    /**
     * The string fields are compared with Objects.equals, which is case-sensitive. "Online"
     * against "online" counts as a difference and triggers a full rewrite of the tracked fields.
     */
    private String status;
    private String type;
    private Long cloneSourceId;
    private String virtualStorage;
    private String head;
    private String protectionType;
    /**
     * The three capacity fields are compared exactly in update, so a change of a single megabyte,
     * for example 1024 to 1025, marks the object updated.
     */
    private long snapshotAllocatedCapacityMB;
    private long dataAllocatedCapacityMB;
    private long otherAllocatedCapacityMB;
    /**
     * Compared with != in update, where 0.0f and -0.0f count as the same. NaN never equals itself
     * there, so an update carrying NaN is reported as a change every time, even when both sides
     * are NaN.
     */
    private float rawToUsableRatio;
    private String flashPoolEligibility;
    private String uuid;

    /**
     * Leaves every field at its Java default: null references, false flags and zero numbers. Being
     * private, only code inside this class can call it directly.
     */
    private InternalVolume()
    {
    }

    /**
     * Full form: the change id, start, end and create times and the create/terminate flags go to
     * the parent. Builder.build uses this one.
     */
    public InternalVolume(Long id, Long originatorId, String identifier, String name, String simpleName,
                          Long storageId, Long storagePoolId, String spaceGuarantee,
                          boolean thinProvisioned, boolean thinProvisioningSupported, boolean dedupeEnabled,
                          boolean compressionEnabled, String status, String type, Long cloneSourceId, String virtualStorage, String head,
                          String protectionType, String flashPoolEligibility, String uuid, long snapshotAllocatedCapacityMB,
                          long dataAllocatedCapacityMB, long otherAllocatedCapacityMB,
                          float rawToUsableRatio, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate)
    {
        // Both public constructors assign the same twenty-two fields in the same way, storing
        // references exactly as given with no trimming or null check. They differ only in what
        // reaches the parent constructor.
        super(id, originatorId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.identifier = identifier;
        this.name = name;
        this.simpleName = simpleName;
        this.storageId = storageId;
        this.storagePoolId = storagePoolId;
        this.spaceGuarantee = spaceGuarantee;
        this.thinProvisioned = thinProvisioned;
        this.thinProvisioningSupported = thinProvisioningSupported;
        this.dedupeEnabled = dedupeEnabled;
        this.compressionEnabled = compressionEnabled;
        this.status = status;
        this.type = type;
        this.cloneSourceId = cloneSourceId;
        this.virtualStorage = virtualStorage;
        this.head = head;
        this.protectionType = protectionType;
        this.flashPoolEligibility = flashPoolEligibility;
        this.uuid = uuid;
        this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
        this.dataAllocatedCapacityMB = dataAllocatedCapacityMB;
        this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
        this.rawToUsableRatio = rawToUsableRatio;
    }

    /**
     * Short form: only id and originator go to the parent, and the change and time fields are left
     * to it.
     */
    public InternalVolume(Long id, Long originatorId, String identifier, String name, String simpleName,
                          Long storageId, Long storagePoolId, String spaceGuarantee,
                          boolean thinProvisioned, boolean thinProvisioningSupported, boolean dedupeEnabled,
                          boolean compressionEnabled, String status, String type, Long cloneSourceId, String virtualStorage, String head,
                          String protectionType, String flashPoolEligibility, String uuid, long snapshotAllocatedCapacityMB,
                          long dataAllocatedCapacityMB, long otherAllocatedCapacityMB,
                          float rawToUsableRatio)
    {
        // The parent's remaining state comes from its two-argument constructor, so the change id
        // and times are not chosen here. Use the full form, or Builder, when they must have
        // specific values.
        super(id, originatorId);
        this.identifier = identifier;
        this.name = name;
        this.simpleName = simpleName;
        this.storageId = storageId;
        this.storagePoolId = storagePoolId;
        this.spaceGuarantee = spaceGuarantee;
        this.thinProvisioned = thinProvisioned;
        this.thinProvisioningSupported = thinProvisioningSupported;
        this.dedupeEnabled = dedupeEnabled;
        this.compressionEnabled = compressionEnabled;
        this.status = status;
        this.type = type;
        this.cloneSourceId = cloneSourceId;
        this.virtualStorage = virtualStorage;
        this.head = head;
        this.protectionType = protectionType;
        this.flashPoolEligibility = flashPoolEligibility;
        this.uuid = uuid;
        this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
        this.dataAllocatedCapacityMB = dataAllocatedCapacityMB;
        this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
        this.rawToUsableRatio = rawToUsableRatio;
    }

    /**
     * Takes every tracked value from other through its getters and hands them to the positional
     * update below, in that method's parameter order. Equal values leave this object's fields as
     * they were. Only the parent's update mark is reset and read.
     */
    @Override
    public boolean update(OriginObject other)
    {
        // Throws ClassCastException unless other is an InternalVolume, so only volumes may be
        // paired here. storageId is not taken from other.
        InternalVolume internalVolume = (InternalVolume) other;

        ////////// FIELDS THAT FOLLOW MAY CHANGE AND WE WILL TRACK HISTORY ///////////////
        return update(
                internalVolume.getIdentifier(),
                internalVolume.getName(),
                internalVolume.getSimpleName(),
                internalVolume.isThinProvisioned(),
                internalVolume.isThinProvisioningSupported(),
                internalVolume.getStoragePoolId(),
                internalVolume.isDedupeEnabled(),
                internalVolume.isCompressionEnabled(),
                internalVolume.getSpaceGuarantee(),
                internalVolume.getStatus(),
                internalVolume.getType(),
                internalVolume.getCloneSourceId(),
                internalVolume.getVirtualStorage(),
                internalVolume.getHead(),
                internalVolume.getProtectionType(),
                internalVolume.getFlashPoolEligibility(),
                internalVolume.getUuid(),
                internalVolume.getSnapshotAllocatedCapacityMB(),
                internalVolume.getDataAllocatedCapacityMB(),
                internalVolume.getOtherAllocatedCapacityMB(),
                internalVolume.getRawToUsableRatio());
    }

    /**
     * The parameter order differs from the constructors: thinProvisioned and
     * thinProvisioningSupported come before storagePoolId, and storageId is absent. Callers pass
     * values by position, so two adjacent booleans given in the wrong order would go unnoticed.
     */
    public boolean update(String identifier, String name, String simpleName, boolean thinProvisioned,
                          boolean thinProvisioningSupported, Long storagePoolId, boolean dedupeEnabled, boolean compressionEnabled,
                          String spaceGuarantee, String status, String type, Long cloneSourceId,
                          String virtualStorage, String head, String protectionType, String flashPoolEligibility, String uuid,
                          long snapshotAllocatedCapacityMB, long dataAllocatedCapacityMB, long otherAllocatedCapacityMB,
                          float rawToUsableRatio)
    {
        // The change state is reset before comparing, so the result reflects only this call and
        // not an earlier one.
        setUnchanged();
        // Every reference field here is compared null-safely: simpleName with StringUtils.equals
        // and the others with Objects.equals, so any of them may be null on this object. A null
        // argument against a non-null current value is simply seen as a change.
        if (!Objects.equals(this.identifier, identifier) ||
                !Objects.equals(this.name, name) ||
                !StringUtils.equals(this.simpleName, simpleName) ||
                this.dedupeEnabled != dedupeEnabled ||
                this.compressionEnabled != compressionEnabled ||
                !Objects.equals(this.spaceGuarantee, spaceGuarantee) ||
                !Objects.equals(this.status, status) ||
                !Objects.equals(this.storagePoolId, storagePoolId) ||
                this.thinProvisioned != thinProvisioned ||
                this.thinProvisioningSupported != thinProvisioningSupported ||
                !Objects.equals(this.type, type) ||
                !Objects.equals(this.cloneSourceId, cloneSourceId) ||
                !Objects.equals(this.virtualStorage, virtualStorage) ||
                !Objects.equals(this.head, head) ||
                !Objects.equals(this.protectionType, protectionType) ||
                !Objects.equals(this.flashPoolEligibility, flashPoolEligibility) ||
                !Objects.equals(this.uuid, uuid) ||
                this.snapshotAllocatedCapacityMB != snapshotAllocatedCapacityMB ||
                this.dataAllocatedCapacityMB != dataAllocatedCapacityMB ||
                this.otherAllocatedCapacityMB != otherAllocatedCapacityMB ||
                this.rawToUsableRatio != rawToUsableRatio)
        {
            // Once any single field differs, all tracked fields are overwritten together.
            // storageId is never touched, but identifier is, so a new identifier changes what
            // getKey returns.
            this.identifier = identifier;
            this.name = name;
            this.simpleName = simpleName;
            this.dedupeEnabled = dedupeEnabled;
            this.compressionEnabled = compressionEnabled;
            this.spaceGuarantee = spaceGuarantee;
            this.status = status;
            this.storagePoolId = storagePoolId;
            this.thinProvisioned = thinProvisioned;
            this.thinProvisioningSupported = thinProvisioningSupported;
            this.cloneSourceId = cloneSourceId;
            this.type = type;
            this.virtualStorage = virtualStorage;
            this.head = head;
            this.protectionType = protectionType;
            this.flashPoolEligibility = flashPoolEligibility;
            this.uuid = uuid;
            this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMB;
            this.dataAllocatedCapacityMB = dataAllocatedCapacityMB;
            this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
            this.rawToUsableRatio = rawToUsableRatio;
            // Reached only when the condition above held, and only after all assignments, so the
            // update mark is set once per call no matter how many fields differed.
            setUpdated();
        }
        // Example: every value is equal except status, say "online" now and "offline" passed in.
        // Only the status test fails, all tracked fields are rewritten (the rest to the same
        // values), setUpdated runs and isUpdate is returned. With no difference, the block is
        // skipped and isUpdate is read straight after setUnchanged.
        return isUpdate();
    }


    /**
     * Builds a new key on each call from the current storageId and identifier. A key taken earlier
     * keeps the values it was built with, so it no longer matches this object once either field
     * changes.
     */
    @Override
    public Key getKey()
    {
        // Identity is storageId plus identifier. Calling setIdentifier or setStorageId changes the
        // key this object reports.
        return new InternalVolumeKey(storageId, identifier);
    }

    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Setters here write straight to the field and call none of the change marking used by update,
     * so a value set this way is not reported as an update. A later update compares against it as
     * the current value.
     */
    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public Long getCloneSourceId()
    {
        return cloneSourceId;
    }

    public void setCloneSourceId(Long cloneSourceId)
    {
        this.cloneSourceId = cloneSourceId;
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSimpleName()
    {
        return simpleName;
    }

    public void setSimpleName(String simpleName)
    {
        this.simpleName = simpleName;
    }

    public String getSpaceGuarantee()
    {
        return spaceGuarantee;
    }

    public void setSpaceGuarantee(String spaceGuarantee)
    {
        this.spaceGuarantee = spaceGuarantee;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Long getStorageId()
    {
        return storageId;
    }

    /**
     * The only way to change storageId after construction, since neither update method touches it.
     * Changing it also changes what getKey returns.
     */
    public void setStorageId(Long storageId)
    {
        this.storageId = storageId;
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

    public boolean isThinProvisioningSupported()
    {
        return thinProvisioningSupported;
    }

    public void setThinProvisioningSupported(boolean thinProvisioningSupported)
    {
        this.thinProvisioningSupported = thinProvisioningSupported;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getVirtualStorage()
    {
        return virtualStorage;
    }

    public void setVirtualStorage(String virtualStorage)
    {
        this.virtualStorage = virtualStorage;
    }

    public String getHead()
    {
        return head;
    }

    public void setHead(String head)
    {
        this.head = head;
    }

    public String getProtectionType()
    {
        return protectionType;
    }

    public void setProtectionType(String protectionType)
    {
        this.protectionType = protectionType;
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

    public long getOtherAllocatedCapacityMB()
    {
        return otherAllocatedCapacityMB;
    }

    public void setOtherAllocatedCapacityMB(long otherAllocatedCapacityMB)
    {
        this.otherAllocatedCapacityMB = otherAllocatedCapacityMB;
    }

    public float getRawToUsableRatio()
    {
        return rawToUsableRatio;
    }

    public void setRawToUsableRatio(float rawToUsableRatio)
    {
        this.rawToUsableRatio = rawToUsableRatio;
    }

    public String getFlashPoolEligibility()
    {
        return flashPoolEligibility;
    }

    public void setFlashPoolEligibility(String flashPoolEligibility)
    {
        this.flashPoolEligibility = flashPoolEligibility;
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
    public String toString()
    {
        // storageId is printed even though update does not track it. A null reference prints as
        // null inside the quotes, so name='null' can mean either a null name or the text null. The
        // capacity numbers and the ratio are also wrapped in quotes.
        return "InternalVolume{" +
                "name='" + name + '\'' +
                ", simpleName='" + simpleName + '\'' +
                ", identifier='" + identifier + '\'' +
                ", storageId=" + storageId +
                ", storagePoolId=" + storagePoolId +
                ", spaceGuarantee='" + spaceGuarantee + '\'' +
                ", thinProvisioned=" + thinProvisioned +
                ", thinProvisioningSupported=" + thinProvisioningSupported +
                ", dedupeEnabled=" + dedupeEnabled +
                ", compressionEnabled=" + compressionEnabled +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                ", cloneSourceId=" + cloneSourceId +
                ", virtualStorage='" + virtualStorage + '\'' +
                ", head='" + head + '\'' +
                ", protectionType='" + protectionType + '\'' +
                ", flashPoolEligibility='" + flashPoolEligibility + '\'' +
                ", uuid='" + uuid + '\'' +
                ", snapshotAllocatedCapacityMB='" + snapshotAllocatedCapacityMB + '\'' +
                ", dataAllocatedCapacityMB='" + dataAllocatedCapacityMB + '\'' +
                ", otherAllocatedCapacityMB='" + otherAllocatedCapacityMB + '\'' +
                ", rawToUsableRatio='" + rawToUsableRatio + '\'' +
                '}';
    }

    /**
     * Keeps only the part after the last slash: "/vol/vol0" gives "vol0" and "a/b" gives "b". A
     * slash at index 0 is not treated as a separator, so "/vol0" comes back unchanged. A trailing
     * slash, as in "vol0/", gives an empty string. A null name throws NullPointerException.
     */
    public static String calculateInternalVolumeSimpleName(String internalVolumeName)
    {
        // lastIndexOf returns -1 when there is no slash, so a plain name such as "vol0" skips the
        // substring below and is returned as is.
        int i = internalVolumeName.lastIndexOf('/');
        if ( i > 0 )
        {
            // Example: "a/b/c" has its last slash at index 3, so substring(4) gives "c".
            return internalVolumeName.substring(i+1);
        }
        return internalVolumeName;
    }

    @Override
    public ObjectType getObjectType()
    {
        // Fixed for every instance, whatever its field values.
        return ObjectType.INTERNAL_VOLUME;
    }

    /**
     * Snapshot count and times for a volume. Equality depends only on these three values.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes implements Serializable
    {
        /**
         * Changing this value stops serialized instances from being read back.
         */
        private static final long serialVersionUID = 1L;

        private int snapshotCount;
        private long lastSnapshotTime;
        private long lastKnownAccessTime;

        private DynamicAttributes()
        {
        }

        /**
         * For new values: the parent gets objId and 0, and the three fields below are assigned
         * before calcDbHashCode runs.
         */
        public DynamicAttributes(Long objId, int snapshotCount, long lastSnapshotTime, long lastKnownAccessTime)
        {
            super(objId, 0);
            this.snapshotCount = snapshotCount;
            this.lastSnapshotTime = lastSnapshotTime;
            this.lastKnownAccessTime = lastKnownAccessTime;
            // Runs after every field is assigned. The other constructor skips it and keeps the
            // dbHashCode it is given.
            calcDbHashCode();
        }

        /**
         * Takes the same three values plus updateTime and dbHashCode, which go to the parent's
         * three-argument constructor in place of the 0 that the other form passes.
         */
        public DynamicAttributes(Long objId, int snapshotCount, long lastSnapshotTime, long lastKnownAccessTime,
                                 long updateTime, int dbHashCode)
        {
            // updateTime and dbHashCode are stored as given; nothing is recomputed.
            super(objId, updateTime, dbHashCode);
            this.snapshotCount = snapshotCount;
            this.lastSnapshotTime = lastSnapshotTime;
            this.lastKnownAccessTime = lastKnownAccessTime;
        }

        /**
         * hashCode reads the same three fields, so equal instances hash alike. A HashSet given the
         * attributes of two volumes with identical values keeps only one of them.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }

            // Uses getClass rather than instanceof, so an instance of any subclass never equals a
            // plain DynamicAttributes. Null returns false before the cast is reached.
            if ( o == null || getClass() != o.getClass() )
            {
                return false;
            }

            DynamicAttributes that = (DynamicAttributes) o;
            // Only these three values count; objId and the update time are ignored. Attributes of
            // two different objects with the same values are therefore equal.
            return lastKnownAccessTime == that.lastKnownAccessTime
                    && lastSnapshotTime == that.lastSnapshotTime
                    && snapshotCount == that.snapshotCount;
        }

        @Override
        public int hashCode()
        {
            // For example, snapshotCount 2 with both times 0 gives 2 * 31 * 31 = 1922.
            int result = snapshotCount;
            // Long.hashCode xors the upper and lower 32 bits, so a time of 1000 hashes to 1000.
            // Example: snapshotCount 1, lastSnapshotTime 1000 and lastKnownAccessTime 0 give 31 *
            // 1 + 1000 = 1031, then 31 * 1031 + 0 = 31961.
            result = 31 * result + Long.hashCode(lastSnapshotTime);
            result = 31 * result + Long.hashCode(lastKnownAccessTime);
            return result;
        }

        /**
         * snapshotCount and lastSnapshotTime have only getters, so after construction
         * lastKnownAccessTime is the one value here that can still change.
         */
        public int getSnapshotCount()
        {
            return snapshotCount;
        }

        public long getLastSnapshotTime()
        {
            return lastSnapshotTime;
        }

        public long getLastKnownAccessTime()
        {
            return lastKnownAccessTime;
        }

        /**
         * lastKnownAccessTime feeds equals and hashCode, so changing it changes both. Nothing here
         * recomputes the db hash code.
         */
        public void setLastKnownAccessTime(long lastKnownAccessTime)
        {
            // If this object is held in a hash-based set or used as a map key, remove it before
            // calling this. Otherwise the collection may not find it again under its new hash
            // code.
            this.lastKnownAccessTime = lastKnownAccessTime;
        }

        /**
         * Prints the three values only; objId and the parent's times are left out.
         */
        @Override
        public String toString()
        {
            return "DynamicAttributes{" +
                    "snapshotCount=" + snapshotCount +
                    ", lastSnapshotTime=" + lastSnapshotTime +
                    ", lastKnownAccessTime=" + lastKnownAccessTime +
                    '}';
        }
    }

    /**
     * Capacity and savings figures for a volume. Equality covers all ten values.
     */
    public static class CapacityDynamicAttributes extends AbstractDynamicAttributes implements Serializable
    {
        /**
         * Changing this value stops serialized instances from being read back.
         */
        private static final long serialVersionUID = 1L;

        /**
         * All ten figures are primitives, so none can be null. There is no no-argument
         * constructor, so every instance comes from one of the two public constructors below.
         */
        private long snapshotUsedCapacityMB;
        private long totalAllocatedMB;
        private long dataUsedCapacityMB;
        private long totalUsedCapacityMB;
        private long totalUsedCapacity2MB;
        private long otherUsedCapacityMB;
        private long totalCloneSavedCapacityMB;
        private long totalFreeCapacityMB;
        private float dedupeSavings;
        private float compressionSavings;

        /**
         * For new figures: the parent gets objId and 0, and calcDbHashCode runs once all ten
         * fields are assigned.
         */
        public CapacityDynamicAttributes(Long objId, long snapshotUsedCapacityMB, long totalAllocatedMB,
                                         long dataUsedCapacityMB, long totalUsedCapacityMB,
                                         long totalUsedCapacity2MB, long otherUsedCapacityMB,
                                         long totalCloneSavedCapacityMB, long totalFreeCapacityMB,
                                         float dedupeSavings, float compressionSavings)
        {
            super(objId, 0);
            this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
            this.totalAllocatedMB = totalAllocatedMB;
            this.dataUsedCapacityMB = dataUsedCapacityMB;
            this.totalUsedCapacityMB = totalUsedCapacityMB;
            this.totalUsedCapacity2MB = totalUsedCapacity2MB;
            this.otherUsedCapacityMB = otherUsedCapacityMB;
            this.totalCloneSavedCapacityMB = totalCloneSavedCapacityMB;
            this.totalFreeCapacityMB = totalFreeCapacityMB;
            this.dedupeSavings = dedupeSavings;
            this.compressionSavings = compressionSavings;
            // Runs after every field is assigned. The other constructor keeps the dbHashCode
            // passed in.
            calcDbHashCode();
        }

        /**
         * Takes the same ten figures plus updateTime and dbHashCode, which go to the parent's
         * three-argument constructor in place of the 0 used above.
         */
        public CapacityDynamicAttributes(Long objId, long snapshotUsedCapacityMB, long totalAllocatedMB,
                                         long dataUsedCapacityMB, long totalUsedCapacityMB,
                                         long totalUsedCapacity2MB, long otherUsedCapacityMB,
                                         long totalCloneSavedCapacityMB,
                                         long totalFreeCapacityMB, float dedupeSavings,
                                         float compressionSavings, long updateTime, int dbHashCode)
        {
            // updateTime and dbHashCode are stored as given; nothing is recomputed.
            super(objId, updateTime, dbHashCode);
            this.snapshotUsedCapacityMB = snapshotUsedCapacityMB;
            this.totalAllocatedMB = totalAllocatedMB;
            this.dataUsedCapacityMB = dataUsedCapacityMB;
            this.totalUsedCapacityMB = totalUsedCapacityMB;
            this.totalUsedCapacity2MB = totalUsedCapacity2MB;
            this.otherUsedCapacityMB = otherUsedCapacityMB;
            this.totalCloneSavedCapacityMB = totalCloneSavedCapacityMB;
            this.totalFreeCapacityMB = totalFreeCapacityMB;
            this.dedupeSavings = dedupeSavings;
            this.compressionSavings = compressionSavings;
        }

        /**
         * Null and objects of other classes return false before the cast. Because getClass is
         * compared, a subclass instance never matches.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }

            if ( o == null || getClass() != o.getClass() )
            {
                return false;
            }

            CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. That
            // matches Float.hashCode below, so equal objects hash alike. objId and the update time
            // take no part.
            return dataUsedCapacityMB == that.dataUsedCapacityMB
                    && Float.compare(that.dedupeSavings, dedupeSavings) == 0
                    && Float.compare(that.compressionSavings, compressionSavings) == 0
                    && otherUsedCapacityMB == that.otherUsedCapacityMB
                    && snapshotUsedCapacityMB == that.snapshotUsedCapacityMB
                    && totalAllocatedMB == that.totalAllocatedMB
                    && totalCloneSavedCapacityMB == that.totalCloneSavedCapacityMB
                    && totalUsedCapacity2MB == that.totalUsedCapacity2MB
                    && totalUsedCapacityMB == that.totalUsedCapacityMB
                    && totalFreeCapacityMB == that.totalFreeCapacityMB
                    ;
        }

        @Override
        public int hashCode()
        {
            // Covers the same ten fields as equals, in declaration order.
            int result = Long.hashCode(snapshotUsedCapacityMB);
            // Each step multiplies the running value by 31 before adding the next field's hash, so
            // swapping the values of two fields usually changes the result; int overflow simply
            // wraps around.
            result = 31 * result + Long.hashCode(totalAllocatedMB);
            result = 31 * result + Long.hashCode(dataUsedCapacityMB);
            result = 31 * result + Long.hashCode(totalUsedCapacityMB);
            result = 31 * result + Long.hashCode(totalUsedCapacity2MB);
            result = 31 * result + Long.hashCode(otherUsedCapacityMB);
            result = 31 * result + Long.hashCode(totalCloneSavedCapacityMB);
            result = 31 * result + Long.hashCode(totalFreeCapacityMB);
            result = 31 * result + Float.hashCode(dedupeSavings);
            result = 31 * result + Float.hashCode(compressionSavings);
            return result;
        }

        public long getSnapshotUsedCapacityMB()
        {
            return snapshotUsedCapacityMB;
        }

        /**
         * Setters change values that equals and hashCode read. Nothing in this class recomputes
         * the db hash code afterwards.
         */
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

        /**
         * dataUsedCapacityMB, totalUsedCapacity2MB and totalCloneSavedCapacityMB have getters but
         * no setters, so they keep their constructor values.
         */
        public long getDataUsedCapacityMB()
        {
            return dataUsedCapacityMB;
        }

        public long getTotalUsedCapacityMB()
        {
            return totalUsedCapacityMB;
        }

        public void setTotalUsedCapacityMB(long totalUsedCapacityMB)
        {
            this.totalUsedCapacityMB = totalUsedCapacityMB;
        }

        public long getTotalUsedCapacity2MB()
        {
            return totalUsedCapacity2MB;
        }

        public long getOtherUsedCapacityMB()
        {
            return otherUsedCapacityMB;
        }

        public void setOtherUsedCapacityMB(long otherUsedCapacityMB)
        {
            this.otherUsedCapacityMB = otherUsedCapacityMB;
        }

        public long getTotalCloneSavedCapacityMB()
        {
            return totalCloneSavedCapacityMB;
        }

        public long getTotalFreeCapacityMB()
        {
            return totalFreeCapacityMB;
        }

        public void setTotalFreeCapacityMB(long totalFreeCapacityMB)
        {
            this.totalFreeCapacityMB = totalFreeCapacityMB;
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

        @Override
        public String toString()
        {
            // Uses the same DynamicAttributes label as the snapshot attributes class, so in output
            // only the field names tell the two apart.
            return "DynamicAttributes{" +
                "snapshotUsedCapacityMB=" + snapshotUsedCapacityMB +
                ", totalAllocatedMB=" + totalAllocatedMB +
                ", dataUsedCapacityMB=" + dataUsedCapacityMB +
                ", totalUsedCapacityMB=" + totalUsedCapacityMB +
                ", totalUsedCapacity2MB=" + totalUsedCapacity2MB +
                ", otherUsedCapacityMB=" + otherUsedCapacityMB +
                ", totalCloneSavedCapacityMB=" + totalCloneSavedCapacityMB +
                ", totalFreeCapacityMB=" + totalFreeCapacityMB +
                ", dedupeSavings=" + dedupeSavings +
                ", compressionSavings=" + compressionSavings +
                '}';
        }
    }

    /**
     * Each call returns an independent builder whose start and create times are taken at that
     * moment.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Each setter stores one value and returns the same builder for chaining. build reads the
     * current values and may be called again to make another, separate InternalVolume from them.
     */
    public static class Builder
    {
        /**
         * With -1 as the default, build fails unless id is set to a positive value.
         */
        private long id = -1;
        /**
         * Used when originId is never called.
         */
        private Long originId = CommonConstant.MERGE_ORIGINATOR;
        /**
         * Must be non-null and non-empty by the time build runs; nothing is checked when it is
         * set.
         */
        private String identifier;
        private String name;
        /**
         * Not derived from name here, so unless simpleName is called, the built object's
         * simpleName is null.
         */
        private String simpleName;
        /**
         * Neither checked nor defaulted, so a build without storageId gives an object whose key
         * holds a null storageId.
         */
        private Long storageId;
        private Long storagePoolId;
        private String spaceGuarantee;
        private boolean thinProvisioned;
        private boolean thinProvisioningSupported;
        private boolean dedupeEnabled;
        private boolean compressionEnabled;
        private String status;
        private String type;
        private Long cloneSourceId;
        private String virtualStorage;
        private String head;
        private String protectionType;
        private String flashPoolEligibility;
        private String uuid;
        private long snapshotAllocatedCapacityMB;
        private long dataAllocatedCapacityMB;
        private long otherAllocatedCapacityMB;
        private float rawToUsableRatio;

        /**
         * changeId starts at 0, and isCreate and isTerminate start at false; build passes them
         * through unchanged unless they were set.
         */
        private int changeId;
        /**
         * Taken when the builder is created, not when build is called.
         */
        private long startTimeMs = System.currentTimeMillis();
        private long endTimeMs;
        /**
         * This relies on startTimeMs being declared and initialised above, so both start out
         * equal. Calling startTimeMs later does not move createTimeMs.
         */
        private long createTimeMs = startTimeMs;
        private boolean isCreate;
        private boolean isTerminate;

        private Builder()
        {
        }

        /**
         * Any long is accepted here; the range check waits until build.
         */
        public Builder id(long idp)
        {
            this.id = idp;
            return this;
        }

        /**
         * The long is boxed into the Long field, so this setter cannot make originId null.
         */
        public Builder originId(long originIdp)
        {
            this.originId = originIdp;
            return this;
        }

        public Builder identifier(String identifierp)
        {
            this.identifier = identifierp;
            return this;
        }

        public Builder name(String namep)
        {
            this.name = namep;
            return this;
        }

        public Builder simpleName(String simpleNamep)
        {
            this.simpleName = simpleNamep;
            return this;
        }

        /**
         * Accepts null, unlike originId, whose setter takes a primitive.
         */
        public Builder storageId(Long storageIdp)
        {
            this.storageId = storageIdp;
            return this;
        }

        public Builder storagePoolId(Long storagePoolIdp)
        {
            this.storagePoolId = storagePoolIdp;
            return this;
        }

        public Builder spaceGuarantee(String spaceGuaranteep)
        {
            this.spaceGuarantee = spaceGuaranteep;
            return this;
        }

        public Builder thinProvisioned(boolean thinProvisionedp)
        {
            this.thinProvisioned = thinProvisionedp;
            return this;
        }

        public Builder thinProvisioningSupported(boolean thinProvisioningSupportedp)
        {
            this.thinProvisioningSupported = thinProvisioningSupportedp;
            return this;
        }

        public Builder dedupeEnabled(boolean dedupeEnabledp)
        {
            this.dedupeEnabled = dedupeEnabledp;
            return this;
        }

        public Builder compressionEnabled(boolean compressionEnabledp)
        {
            this.compressionEnabled = compressionEnabledp;
            return this;
        }

        public Builder status(String statusp)
        {
            this.status = statusp;
            return this;
        }

        public Builder type(String typep)
        {
            this.type = typep;
            return this;
        }

        public Builder cloneSourceId(Long cloneSourceIdp)
        {
            this.cloneSourceId = cloneSourceIdp;
            return this;
        }

        public Builder virtualStorage(String virtualStoragep)
        {
            this.virtualStorage = virtualStoragep;
            return this;
        }

        public Builder head(String headp)
        {
            this.head = headp;
            return this;
        }

        public Builder protectionType(String protectionTypep)
        {
            this.protectionType = protectionTypep;
            return this;
        }

        public Builder flashPoolEligibility(String flashPoolEligibilityp)
        {
            this.flashPoolEligibility = flashPoolEligibilityp;
            return this;
        }

        public Builder uuid(String uuidp)
        {
            this.uuid = uuidp;
            return this;
        }

        public Builder snapshotAllocatedCapacityMB(long snapshotAllocatedCapacityMBp)
        {
            this.snapshotAllocatedCapacityMB = snapshotAllocatedCapacityMBp;
            return this;
        }

        public Builder dataAllocatedCapacityMB(long dataAllocatedCapacityMBp)
        {
            this.dataAllocatedCapacityMB = dataAllocatedCapacityMBp;
            return this;
        }

        public Builder otherAllocatedCapacityMB(long otherAllocatedCapacityMBp)
        {
            this.otherAllocatedCapacityMB = otherAllocatedCapacityMBp;
            return this;
        }

        public Builder rawToUsableRatio(float rawToUsableRatiop)
        {
            this.rawToUsableRatio = rawToUsableRatiop;
            return this;
        }

        public Builder changeId(int changeIdp)
        {
            this.changeId = changeIdp;
            return this;
        }

        /**
         * Overrides the time captured when the builder was made. No ordering against endTimeMs or
         * createTimeMs is checked, either here or in build.
         */
        public Builder startTimeMs(long startTimeMsp)
        {
            this.startTimeMs = startTimeMsp;
            return this;
        }

        public Builder endTimeMs(long endTimeMsp)
        {
            this.endTimeMs = endTimeMsp;
            return this;
        }

        /**
         * Sets the create time on its own. Start, end and create times reach the full constructor
         * as three separate arguments in that order.
         */
        public Builder createTimeMs(long createTimeMsp)
        {
            this.createTimeMs = createTimeMsp;
            return this;
        }

        public Builder isCreate(boolean isCreatep)
        {
            this.isCreate = isCreatep;
            return this;
        }

        public Builder isTerminate(boolean isTerminatep)
        {
            this.isTerminate = isTerminatep;
            return this;
        }

        /**
         * Validation happens here, not in the setters. A failing build throws before any
         * InternalVolume is created and leaves the builder's values as they were, so it can be
         * corrected and called again.
         */
        public InternalVolume build()
        {
            // Zero and negative ids are rejected, including the default -1.
            if (id <= 0)
            {
                // For a builder whose id was never set, the message reads "Undefined ID: -1".
                throw new IllegalArgumentException("Undefined ID: " + id);
            }

            // Rejects both null and the empty string. No other field is checked here.
            if (StringUtils.isEmpty(identifier))
            {
                // Runs after the id check, so a builder missing both reports only the id problem.
                throw new IllegalArgumentException("Undefined identifier");
            }

            // Goes through the full constructor, so the change id, times and flags reach the
            // parent. endTimeMs stays 0 unless it was set.
            return new InternalVolume(id, originId, identifier, name, simpleName, storageId,
                    storagePoolId, spaceGuarantee, thinProvisioned, thinProvisioningSupported, dedupeEnabled,
                    compressionEnabled, status, type, cloneSourceId,
                    virtualStorage, head, protectionType, flashPoolEligibility, uuid, snapshotAllocatedCapacityMB,
                    dataAllocatedCapacityMB, otherAllocatedCapacityMB, rawToUsableRatio,
                    changeId, startTimeMs, endTimeMs, createTimeMs, isCreate, isTerminate
            );
        }
    }
}
