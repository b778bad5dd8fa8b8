/*
 * History-tracked record of a storage virtual machine with ten descriptive attributes, plus a
 * nested holder for its capacity figures. setAllAttributes and isAnyAttributeNotEqual are shared
 * by both constructors, update() and equals(), so adding an attribute means changing both helpers
 * and every call to them. update(OriginObject) casts its argument and calls the field-wise update.
 * That method clears the change flag, compares all ten values, and overwrites them all and marks
 * the record updated only if any of them differs. The identity key comes from guidKey alone.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageVirtualMachineKey;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

public class StorageVirtualMachine extends OriginObjectWithExtendedData {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed and may be null, but getStorageId unboxes it.
     */
    private Long storageId;
    /**
     * The only value getKey uses, so it alone identifies the record for key lookups.
     */
    private String guidKey;
    private String name;
    private String uuid;
    private String type;
    private String state;
    private String comment;
    private String protocols;
    private String ipSpace;
    private Integer internalVolumeLimit;

    /**
     * Overwrites all ten fields, including with nulls; there is no partial merge.
     */
    private void setAllAttributes(Long storageId,
                                  String guidKey,
                                  String name,
                                  String uuid,
                                  String type,
                                  String state,
                                  String comment,
                                  String protocols,
                                  String ipSpace,
                                  Integer interanlVolumeLimit)
    {
        this.storageId = storageId;
        this.guidKey = guidKey;
        this.name = name;
        this.uuid = uuid;
        this.type = type;
        this.state = state;
        this.comment = comment;
        this.protocols = protocols;
        this.ipSpace = ipSpace;
        this.internalVolumeLimit = interanlVolumeLimit;
    }

    /**
     * Null-safe comparison of each argument with the stored field: two nulls count as equal, and
     * exactly one null counts as different. For example, a stored name "a" against a new null
     * returns true. The chain of || stops at the first difference.
     */
    private boolean isAnyAttributeNotEqual(Long storageId,
                                           String guidKey,
                                           String name,
                                           String uuid,
                                           String type,
                                           String state,
                                           String comment,
                                           String protocols,
                                           String ipSpace,
                                           Integer interanlVolumeLimit)
    {
        return ((storageId != null ? !storageId.equals(this.storageId) : this.storageId != null) ||
                (guidKey != null ? !guidKey.equals(this.guidKey) : this.guidKey != null) ||
                (name != null ? !name.equals(this.name) : this.name != null) ||
                (uuid != null ? !uuid.equals(this.uuid) : this.uuid != null) ||
                (type != null ? !type.equals(this.type) : this.type != null) ||
                (state != null ? !state.equals(this.state) : this.state != null) ||
                (comment != null ? !comment.equals(this.comment) : this.comment != null) ||
                (protocols != null ? !protocols.equals(this.protocols) : this.protocols != null) ||
                (ipSpace != null ? !ipSpace.equals(this.ipSpace) : this.ipSpace != null) ||
                (interanlVolumeLimit != null ? !interanlVolumeLimit.equals(this.internalVolumeLimit) : this.internalVolumeLimit != null)
        );
    }

    /**
     * Leaves every attribute null.
     */
    @SuppressWarnings("unused")
    private StorageVirtualMachine()
    {
        super();
    }

    /**
     * Sets the history metadata on the base class first, then all ten attributes.
     */
    public StorageVirtualMachine(Long id,
                                 Long originId,
                                 Long storageId,
                                 String guidKey,
                                 String name,
                                 String uuid,
                                 String type,
                                 String state,
                                 String comment,
                                 String protocols,
                                 String ipSpace,
                                 Integer interanlVolumeLimit,
								 int changeId, long startTime, long endTime,
                                 long createTime,
								 boolean isCreate, boolean isTerminate)
    {

        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        setAllAttributes(storageId, guidKey, name, uuid, type, state, comment, protocols, ipSpace, interanlVolumeLimit);
    }

    /**
     * Sets only id and originId on the base class; all ten attributes are still assigned.
     */
    public StorageVirtualMachine(Long id, Long originId,
                                 Long storageId,
                                 String guidKey,
                                 String name,
                                 String uuid,
                                 String type,
                                 String state,
                                 String comment,
                                 String protocols,
                                 String ipSpace,
                                 Integer interanlVolumeLimit) {
        super(id, originId);
        setAllAttributes(storageId, guidKey, name, uuid, type, state, comment, protocols, ipSpace, interanlVolumeLimit);
    }


    /**
     * Throws ClassCastException if other is not a StorageVirtualMachine. It reads the other
     * record's private fields directly, since both are the same class.
     */
    @Override
    public boolean update(OriginObject other) {
        StorageVirtualMachine newSvm = (StorageVirtualMachine)other;

        return update(newSvm.storageId, newSvm.guidKey, newSvm.name, newSvm.uuid, newSvm.type, newSvm.state,
                      newSvm.comment, newSvm.protocols, newSvm.ipSpace, newSvm.internalVolumeLimit);
    }

    public boolean update(Long newStorageId,
                          String newGuidKey,
                          String newName,
                          String newUuid,
                          String newType,
                          String newState,
                          String newComment,
                          String newProtocols,
                          String newIpSpace,
                          Integer newInteranlVolumeLimit)
    {
        // Cleared first so the return value reflects only this comparison, not an earlier update.
        setUnchanged();

        if (isAnyAttributeNotEqual(newStorageId,
                                   newGuidKey,
                                   newName,
                                   newUuid,
                                   newType,
                                   newState,
                                   newComment,
                                   newProtocols,
                                   newIpSpace,
                                   newInteranlVolumeLimit))
        {
            // Replacing every attribute gives the same result as copying only the changed ones,
            // because the equal ones keep their value.
            setAllAttributes(newStorageId, newGuidKey, newName, newUuid, newType, newState, newComment, newProtocols, newIpSpace, newInteranlVolumeLimit);
            setUpdated();
        }
        return isUpdate();
    }


    @Override
    public Key getKey() {
        // Two records with the same guidKey but a different storageId or name produce
        // equal-looking keys.
        return new StorageVirtualMachineKey(guidKey);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        StorageVirtualMachine that = (StorageVirtualMachine) o;

        // Reuses the field comparison with the other record's values as the arguments. Because
        // that comparison is null-safe in both directions, equals stays symmetric.
        return !isAnyAttributeNotEqual(that.storageId,
                                       that.guidKey,
                                       that.name,
                                       that.uuid,
                                       that.type,
                                       that.state,
                                       that.comment,
                                       that.protocols,
                                       that.ipSpace,
                                       that.internalVolumeLimit);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the upper and lower 32 bits of storageId, the same value Long.hashCode yields.
        // Every field compared in equals is hashed below, so equal records hash alike.
        result = 31 * result + (storageId != null ? (int) (storageId ^ (storageId >>> 32)) : 0);

        result = 31 * result + (guidKey != null ? guidKey.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (protocols != null ? protocols.hashCode() : 0);
        result = 31 * result + (ipSpace != null ? ipSpace.hashCode() : 0);
        result = 31 * result + (internalVolumeLimit != null ? internalVolumeLimit.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {

        final StringBuilder sb = new StringBuilder("StorageVirtualMachine{");
        sb.append("storageId=").append(storageId);
        sb.append(", guidKey='").append(guidKey).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", uuid='").append(uuid).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", state='").append(state).append('\'');
        sb.append(", comment='").append(comment).append('\'');
        sb.append(", protocols='").append(protocols).append('\'');
        sb.append(", ipSpace='").append(ipSpace).append('\'');
        sb.append(", internalVolumeLimit=").append(internalVolumeLimit);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public ObjectType getObjectType()
    {
        return ObjectType.STORAGE_VIRTUAL_MACHINE;
    }

    /**
     * Unboxes storageId, so a null storageId makes this throw NullPointerException.
     */
    public long getStorageId()
    {
        return storageId;
    }

    /**
     * Takes a primitive that is autoboxed, so storageId cannot be set back to null through this
     * setter.
     */
    public void setStorageId(long storageId)
    {
        this.storageId = storageId;
    }

    public String getGuidKey()
    {
        return guidKey;
    }

    public void setGuidKey(String guidKey)
    {
        this.guidKey = guidKey;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getProtocols()
    {
        return protocols;
    }

    public void setProtocols(String protocols)
    {
        this.protocols = protocols;
    }

    public String getIpSpace()
    {
        return ipSpace;
    }

    public void setIpSpace(String ipSpace)
    {
        this.ipSpace = ipSpace;
    }

    public Integer getInternalVolumeLimit()
    {
        return internalVolumeLimit;
    }

    public void setInternalVolumeLimit(Integer internalVolumeLimit)
    {
        this.internalVolumeLimit = internalVolumeLimit;
    }

    /**
     * Capacity figures tied to an object id: allocated and used megabytes plus dedupe and
     * compression savings. Equality and hashCode cover only these four values.
     */
    public static class CapacityDynamicAttributes
            extends AbstractDynamicAttributes implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private long allocatedCapacityMB;
        private long usedCapacityMB;
        private float dedupeSavings;
        private float compressionSavings;

        private void setAllAttributes(long allocatedCapacityMB, long usedCapacityMB, float dedupeSavings, float compressionSavings) {
            this.allocatedCapacityMB = allocatedCapacityMB;
            this.usedCapacityMB = usedCapacityMB;
            this.dedupeSavings = dedupeSavings;
            this.compressionSavings = compressionSavings;
        }

        @SuppressWarnings("unused")
        private CapacityDynamicAttributes() {
        }

        /**
         * Passes 0 as the base class's second argument. It calls calcDbHashCode only after
         * setAllAttributes, so the four passed values are already in place.
         */
        public CapacityDynamicAttributes(final Long objId,
                                         long allocatedCapacityMB,
                                         long usedCapacityMB,
                                         float dedupeSavings,
                                         float compressionSavings) {
            super(objId, 0);

            this.setAllAttributes(allocatedCapacityMB, usedCapacityMB, dedupeSavings, compressionSavings);

            calcDbHashCode();
        }

        /**
         * Takes updateTime and a previously computed dbHashCode and does not call calcDbHashCode.
         */
        public CapacityDynamicAttributes(final Long objId,
                                         long allocatedCapacityMB,
                                         long usedCapacityMB,
                                         float dedupeSavings,
                                         float compressionSavings,
                                         long updateTime,
                                         int dbHashCode) {
            super(objId, updateTime, dbHashCode);

            this.setAllAttributes(allocatedCapacityMB, usedCapacityMB, dedupeSavings, compressionSavings);
        }

        /**
         * {@inheritDoc}
         *
         * Equality is based on the capacity values, not on the update time.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;

            // Float.compare treats NaN as equal to NaN and treats 0.0f and -0.0f as different,
            // unlike ==.
            return allocatedCapacityMB == that.allocatedCapacityMB && usedCapacityMB == that.usedCapacityMB
                    && Float.compare(dedupeSavings, that.dedupeSavings) == 0
                    && Float.compare(compressionSavings, that.compressionSavings) == 0;
        }

        @Override
        public int hashCode() {
            // Used capacity is hashed before allocated, each folded from 64 to 32 bits. For the
            // floats, -0.0f != +0.0f is false, so both zeros hash to 0 even though equals tells
            // them apart. That is allowed, because unequal objects may share a hash.
            int result = (int) (usedCapacityMB ^ (usedCapacityMB >>> 32));
            result = 31 * result + (int) (allocatedCapacityMB ^ (allocatedCapacityMB >>> 32));
            result = 31 * result + (dedupeSavings != +0.0f ? Float.floatToIntBits(dedupeSavings) : 0);
            result = 31 * result + (compressionSavings != +0.0f ? Float.floatToIntBits(compressionSavings) : 0);
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CapacityDynamicAttributes{");
            sb.append("allocatedCapacityMB=").append(allocatedCapacityMB);
            sb.append(", usedCapacityMB=").append(usedCapacityMB);
            sb.append(", dedupeSavings=").append(dedupeSavings);
            sb.append(", compressionSavings=").append(compressionSavings);
            sb.append('}');
            return sb.toString();
        }

        public long getAllocatedCapacityMB() {
            return allocatedCapacityMB;
        }

        /**
         * The setters change fields without calling calcDbHashCode.
         */
        public void setAllocatedCapacityMB(long allocatedCapacityMB) {
            this.allocatedCapacityMB = allocatedCapacityMB;
        }

        public long getUsedCapacityMB() {
            return usedCapacityMB;
        }

        public void setUsedCapacityMB(long usedCapacityMB) {
            this.usedCapacityMB = usedCapacityMB;
        }

        public float getDedupeSavings() {
            return dedupeSavings;
        }

        public void setDedupeSavings(float dedupeSavings) {
            this.dedupeSavings = dedupeSavings;
        }

        public float getCompressionSavings() {
            return compressionSavings;
        }

        public void setCompressionSavings(float compressionSavings) {
            this.compressionSavings = compressionSavings;
        }
    }

}
