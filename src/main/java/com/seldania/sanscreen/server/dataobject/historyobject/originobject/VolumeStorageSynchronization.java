/*
 * Holds one volume-level storage synchronization record. It stores a source and a target storage
 * identifier and volume, the storage id they belong to, and the mode (as text and as
 * StorageSynchronizationModeType) and technology. The id, origin and change/time fields come from
 * OriginObject. getKey identifies a record by the storage id plus both identifier/volume pairs,
 * while update only replaces mode, modeEnum and technology, so the key stays the same across
 * updates. The nested DynamicAttributes holds a separate state for an object id: the state as text
 * and as enum, when it started, and whether that start time was calculated.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeStorageSynchronizationKey;
import com.seldania.sanscreen.types.StorageSynchronizationModeType;

public class VolumeStorageSynchronization extends OriginObject {
    private static final long serialVersionUID = 1L;
    private String            sourceStorageIdentifier;
    private String            sourceVolume;
    private String            targetStorageIdentifier;
    private String            targetVolume;
    /**
     * The text mode and modeEnum are never derived from each other here: callers must supply both,
     * and update and equals treat them as separate fields.
     */
    private String            mode;
    private StorageSynchronizationModeType modeEnum;
    private String            technology;
    /**
     * First part of the key built by getKey, ahead of the four source/target strings.
     */
    private Long              storageId;

    private VolumeStorageSynchronization() {
    }

    /**
     * Full constructor: passes the change id, the start/end/create times and the create/terminate
     * flags to OriginObject, then stores this class's own fields; the copy constructor goes
     * through it.
     */
    public VolumeStorageSynchronization(Long id, Long originId, Long storageId,
                                        String sourceStorageIdentifier, String sourceVolume,
                                        String targetStorageIdentifier, String targetVolume,
                                        String mode, StorageSynchronizationModeType modeEnum,
                                        String technology,
                                        int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.sourceStorageIdentifier = sourceStorageIdentifier;
        this.sourceVolume = sourceVolume;
        this.targetStorageIdentifier = targetStorageIdentifier;
        this.targetVolume = targetVolume;
        this.mode = mode;
        this.modeEnum = modeEnum;
        this.technology = technology;
        this.storageId = storageId;
    }

    /**
     * Short form that passes only id and originId to OriginObject, so the change and time fields
     * take whatever OriginObject's two-argument constructor gives them.
     */
    public VolumeStorageSynchronization(Long id, Long originId, Long storageId, String sourceStorageIdentifier, String sourceVolume,
                                        String targetStorageIdentifier, String targetVolume, String mode, StorageSynchronizationModeType modeEnum, String technology
                                       ) {
        super(id, originId);
        this.sourceStorageIdentifier = sourceStorageIdentifier;
        this.sourceVolume = sourceVolume;
        this.targetStorageIdentifier = targetStorageIdentifier;
        this.targetVolume = targetVolume;
        this.mode = mode;
        this.modeEnum = modeEnum;
        this.technology = technology;
        this.storageId = storageId;
    }


    /**
     * Copies through the full constructor, including change id, times and create/terminate flags;
     * the getters return the fields themselves, so the strings and modeEnum are shared references,
     * not duplicates.
     */
    public VolumeStorageSynchronization(VolumeStorageSynchronization other) {
        this(other.getId(), other.getOriginId(), other.getStorageId(), other.getSourceStorageIdentifier(), other.getSourceVolume(),
             other.getTargetStorageIdentifier(), other.getTargetVolume(), other.getMode(), other.getModeType(),
             other.getTechnology(),
             other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(), other.isCreateRecord(), other.isTerminateRecord());
    }

    /**
     * Builds a new key on every call from storageId and the source/target identifiers and volumes;
     * mode, modeEnum and technology are left out, which is why update may change them without
     * changing the key.
     */
    public Key getKey() {
        return new VolumeStorageSynchronizationKey(storageId, sourceStorageIdentifier, sourceVolume, targetStorageIdentifier, targetVolume);
    }

    public Long getStorageId() {
        return storageId;
    }

    public String getSourceVolume() {
        return sourceVolume;
    }

    public String getSourceStorageIdentifier() {
        return sourceStorageIdentifier;
    }

    public String getTargetStorageIdentifier() {
        return targetStorageIdentifier;
    }

    public String getTargetVolume() {
        return targetVolume;
    }

    public String getMode() {
        return mode;
    }

    public StorageSynchronizationModeType getModeType() {
        return modeEnum;
    }

    public String getTechnology() {
        return technology;
    }

    public void setSourceVolume(String sourceVolume) {
        this.sourceVolume = sourceVolume;
    }

    public void setSourceStorageIdentifier(String sourceStorageIdentifier) {
        this.sourceStorageIdentifier = sourceStorageIdentifier;
    }

    public void setTargetStorageIdentifier(String targetStorageIdentifier) {
        this.targetStorageIdentifier = targetStorageIdentifier;
    }

    public void setTargetVolume(String targetVolume) {
        this.targetVolume = targetVolume;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setModeEnum(StorageSynchronizationModeType modeEnum) {
        this.modeEnum = modeEnum;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    /**
     * Casts other without a check, so any other OriginObject subclass throws ClassCastException;
     * only other's mode, modeEnum and technology are used.
     */
    public boolean update(OriginObject other) {
        VolumeStorageSynchronization storageSynchronization = (VolumeStorageSynchronization) other;
        update(storageSynchronization.getMode(), storageSynchronization.getModeType(), storageSynchronization.getTechnology());
        return isUpdate();
    }

    /**
     * Calls setUnchanged first, then, if any one of the three values differs, assigns all three
     * and calls setUpdated; the result is what isUpdate reports afterwards. equals is called on
     * this object's current values, so mode, modeEnum and technology must already be non-null
     * here, while the new values may be null. Example: current mode "A", new mode "B", same enum
     * and technology: the condition is true, all three are assigned, and setUpdated runs before
     * isUpdate is read.
     */
    public boolean update(String mode, StorageSynchronizationModeType modeEnum, String technology) {
        setUnchanged();
        if (!(this.mode.equals(mode) && this.modeEnum.equals(modeEnum) && this.technology.equals(technology))) {
            this.mode = mode;
            this.modeEnum = modeEnum;
            this.technology = technology;
            setUpdated();
        }
        return isUpdate();
    }

    /**
     * True when the source and target storage identifiers are equal strings;
     * sourceStorageIdentifier must be non-null, while a null target simply gives false.
     */
    public boolean isLocal() {
        return sourceStorageIdentifier.equals(targetStorageIdentifier);
    }

    /**
     * Uses getClass, so an instance of a subclass never equals one of this class; inherited fields
     * are compared first through super.equals, then every field here, with null equal only to
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        VolumeStorageSynchronization that = (VolumeStorageSynchronization) o;

        if (mode != null ? !mode.equals(that.mode) : that.mode != null) return false;
        // modeEnum is compared by reference, not with equals.
        if (modeEnum != that.modeEnum) return false;

        if (sourceStorageIdentifier != null ? !sourceStorageIdentifier.equals(that.sourceStorageIdentifier) : that.sourceStorageIdentifier != null)
            return false;
        if (sourceVolume != null ? !sourceVolume.equals(that.sourceVolume) : that.sourceVolume != null) return false;
        if (storageId != null ? !storageId.equals(that.storageId) : that.storageId != null) return false;
        if (targetStorageIdentifier != null ? !targetStorageIdentifier.equals(that.targetStorageIdentifier) : that.targetStorageIdentifier != null)
            return false;
        if (targetVolume != null ? !targetVolume.equals(that.targetVolume) : that.targetVolume != null) return false;
        if (technology != null ? !technology.equals(that.technology) : that.technology != null) return false;

        return true;
    }

    /**
     * Folds the inherited hash with all eight fields of this class using multiplier 31, a null
     * field adding 0, matching the fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (sourceStorageIdentifier != null ? sourceStorageIdentifier.hashCode() : 0);
        result = 31 * result + (sourceVolume != null ? sourceVolume.hashCode() : 0);
        result = 31 * result + (targetStorageIdentifier != null ? targetStorageIdentifier.hashCode() : 0);
        result = 31 * result + (targetVolume != null ? targetVolume.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        result = 31 * result + (modeEnum != null ? modeEnum.hashCode() : 0);
        result = 31 * result + (technology != null ? technology.hashCode() : 0);
        result = 31 * result + (storageId != null ? storageId.hashCode() : 0);

        return result;
    }

    public String toString() {
        return "VolumeStorageSynchronization{" +
               "objId='" + getId() + "'" +
               ", sourceStorageIdentifier='" + sourceStorageIdentifier + '\'' +
               ", sourceVolume='" + sourceVolume + '\'' +
               ", targetStorageIdentifier='" + targetStorageIdentifier + '\'' +
               ", targetVolume='" + targetVolume + '\'' +
               ", mode=" + mode +
               ", modeEnum=" + modeEnum +
               ", technology=" + technology +
               ", storageId=" + storageId +
               '}';
    }

    /**
     * State of the object given as objId: the state as text and as StorageSyncStateType, when that
     * state started, and whether that start time was calculated rather than supplied.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1L;
        private String                state;
        private StorageSyncStateType  stateEnum;
        private long                  stateStartTime;
        private boolean               stateStartTimeCalculated;

        private DynamicAttributes() {
        }

        public DynamicAttributes(Long objId, String state, StorageSyncStateType stateEnum,
                                 long stateStartTime, boolean stateStartTimeCalculated) {
            // Passes 0 as the update time, and calls calcDbHashCode only after all four fields are
            // assigned, so the stored hash is computed from the final values.
            super(objId, 0);
            this.state = state;
            this.stateEnum = stateEnum;
            this.stateStartTime = stateStartTime;
            this.stateStartTimeCalculated = stateStartTimeCalculated;
            calcDbHashCode();
        }

        /**
         * Takes updateTime and dbHashCode as given and does not call calcDbHashCode, so the
         * supplied hash is kept as is even if it does not match the fields.
         */
        public DynamicAttributes(Long objId, long updateTime, String state, StorageSyncStateType stateEnum,
                                 long stateStartTime, boolean stateStartTimeCalculated, int dbHashCode) {
            super(objId, updateTime, dbHashCode);
            this.state = state;
            this.stateEnum = stateEnum;
            this.stateStartTime = stateStartTime;
            this.stateStartTimeCalculated = stateStartTimeCalculated;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public StorageSyncStateType getStateEnum() {
            return stateEnum;
        }

        public void setStateEnum(StorageSyncStateType storageSyncStateType) {
            this.stateEnum = storageSyncStateType;
        }

        public long getStateStartTime() {
            return stateStartTime;
        }

        public void setStateStartTime(long stateStartTime) {
            this.stateStartTime = stateStartTime;
        }

        public boolean isStateStartTimeCalculated() {
            return stateStartTimeCalculated;
        }

        public void setStateStartTimeCalculated(boolean stateStartTimeCalculated) {
            this.stateStartTimeCalculated = stateStartTimeCalculated;
        }

        /**
         * Compares only the four state fields and never calls super.equals, so instances with
         * different objIds or update times are equal when these fields match; stateEnum is
         * compared by reference.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DynamicAttributes that = (DynamicAttributes) o;

            if (stateStartTime != that.stateStartTime) return false;
            if (stateStartTimeCalculated != that.stateStartTimeCalculated) return false;
            if (state != null ? !state.equals(that.state) : that.state != null) return false;
            if (stateEnum != that.stateEnum) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = state != null ? state.hashCode() : 0;
            result =  31 * result+ (stateEnum != null ? stateEnum.hashCode() : 0);
            // Folds the 64-bit start time into an int by XOR of its high and low halves:
            // 4294967298 (high half 1, low half 2) contributes 3.
            result = 31 * result+ (int)(stateStartTime ^ (stateStartTime >>> 32));
            result = 31 * result+ (stateStartTimeCalculated ? 1 : 0);
            return result;
        }
    }
}
