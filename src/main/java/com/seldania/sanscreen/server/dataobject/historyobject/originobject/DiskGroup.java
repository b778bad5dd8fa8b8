/*
 * Holds one history record of a disk group inside a storage, keyed by storage id and group
 * identifier, with descriptive fields and static capacity values. An incoming snapshot is merged
 * through update, which checks the nine non-key attributes and overwrites all of them if any one
 * differs. Used capacity is kept apart in the nested CapacityDynamicAttributes, whose equality and
 * hash depend only on that capacity value. A shared placeholder instance of it is exposed as
 * DUMMY_DYNAMIC_ATTRIBUTE.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskGroupKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.io.Serializable;

public class DiskGroup extends OriginObject {

    private static final long serialVersionUID = 1L;

    /**
     * identifier and storageId form the DiskGroupKey returned by getKey, and update never assigns
     * them.
     */
    private String identifier;
    private Long storageId;
    private String name;
    private String vendorDiskGroupType;
    private String diskType;
    private String status;

    private String redundancy;
    private boolean virtual;
    private String vendorTier;

    // static capacity attributes
    private long capacityMB;
    private long physicalDiskCapacityMB;

    /**
     * Placeholder built with the four-argument constructor: objId CommonConstant.LONG_NULL_ID,
     * usedCapacityMB -1, update time 1 and dbHashCode 0. Because that constructor skips
     * calcDbHashCode, the stored hash stays 0 as passed. Being a single shared mutable instance,
     * any setUsedCapacityMB call on it is seen by every holder.
     */
    public static final CapacityDynamicAttributes DUMMY_DYNAMIC_ATTRIBUTE = new CapacityDynamicAttributes(
            CommonConstant.LONG_NULL_ID,
            -1,
            1L,
            0);

    protected DiskGroup() {
    }

    /**
     * Full constructor for a stored record; the change id, times and create/terminate flags go to
     * the superclass.
     */
    public DiskGroup(Long objId, Long originId, String identifier, Long storageId, String name,
            String vendorDiskGroupType, String diskType, String status, String redundancy,
            boolean virtual, String vendorTier, long capacityMB, long physicalDiskCapacityMB,
            int changeId, long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate)
    {
        super(objId, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.identifier = identifier;
        this.storageId = storageId;
        this.name = name;
        this.vendorDiskGroupType = vendorDiskGroupType;
        this.diskType = diskType;
        this.status = status;
        this.redundancy = redundancy;
        this.virtual = virtual;
        this.vendorTier = vendorTier;
        this.capacityMB = capacityMB;
        this.physicalDiskCapacityMB = physicalDiskCapacityMB;
    }

    /**
     * Short constructor for a newly seen group; only objId and originId reach the superclass.
     */
    public DiskGroup(Long objId, Long originId, String identifier, Long storageId, String name,
            String vendorDiskGroupType, String diskType, String status, String redundancy,
            boolean virtual, String vendorTier, long capacityMB, long physicalDiskCapacityMB)
    {
        super(objId, originId);
        this.identifier = identifier;
        this.storageId = storageId;
        this.name = name;
        this.vendorDiskGroupType = vendorDiskGroupType;
        this.diskType = diskType;
        this.status = status;
        this.redundancy = redundancy;
        this.virtual = virtual;
        this.vendorTier = vendorTier;
        this.capacityMB = capacityMB;
        this.physicalDiskCapacityMB = physicalDiskCapacityMB;
    }

    @Override
    public boolean update(OriginObject incomingOriginObj) {
        // The incoming object must be a DiskGroup or a subclass such as DiskGroupEx, otherwise the
        // cast throws ClassCastException.
        DiskGroup incomingObj = (DiskGroup) incomingOriginObj;
        // Passes the nine non-key attributes; the capacities compared are the static capacityMB
        // and physicalDiskCapacityMB, not the used capacity held in dynamic attributes.
        return update(incomingObj.getName(), incomingObj.getVendorDiskGroupType(),
                incomingObj.getDiskType(), incomingObj.getStatus(), incomingObj.getRedundancy(),
                incomingObj.isVirtual(), incomingObj.getVendorTier(), incomingObj.getCapacityMB(),
                incomingObj.getPhysicalDiskCapacityMB());
    }

    public boolean update(String name, String vendorDiskGroupType, String diskType, String status,
            String redundancy, boolean virtual, String vendorTier, long capacityMB,
            long physicalDiskCapacityMB)
    {
        // Resetting first means the result returned below reflects only whether this call found a
        // difference.
        setUnchanged();
        // Strings are compared with equals on the stored value, and the boolean and the two long
        // capacities with ==. All nine must match to leave the record unchanged.
        if (this.name.equals(name) && this.vendorDiskGroupType.equals(vendorDiskGroupType)
                && this.diskType.equals(diskType) && this.status.equals(status)
                && this.redundancy.equals(redundancy) && this.virtual == virtual
                && this.vendorTier.equals(vendorTier) && this.capacityMB == capacityMB
                && this.physicalDiskCapacityMB == physicalDiskCapacityMB)
        {
            // unchanged
        }
        else {
            // Any single difference copies all nine values. For example, a capacityMB change from
            // 1000 to 2000 with everything else equal still reassigns the other eight and flags
            // the record as updated.
            this.name = name;
            this.vendorDiskGroupType = vendorDiskGroupType;
            this.diskType = diskType;
            this.status = status;
            this.redundancy = redundancy;
            this.virtual = virtual;
            this.vendorTier = vendorTier;
            this.capacityMB = capacityMB;
            this.physicalDiskCapacityMB = physicalDiskCapacityMB;
            setUpdated();
        }
        return isUpdate();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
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
     * @return the vendorDiskGroupType
     */
    public String getVendorDiskGroupType() {
        return vendorDiskGroupType;
    }

    /**
     * @param vendorDiskGroupType the vendorDiskGroupType to set
     */
    public void setVendorDiskGroupType(String vendorDiskGroupType) {
        this.vendorDiskGroupType = vendorDiskGroupType;
    }

    /**
     * @return the diskType
     */
    public String getDiskType() {
        return diskType;
    }

    /**
     * @param diskType the diskType to set
     */
    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the vendorTier
     */
    public String getVendorTier() {
        return vendorTier;
    }

    /**
     * @param vendorTier the vendorTier to set
     */
    public void setVendorTier(String vendorTier) {
        this.vendorTier = vendorTier;
    }

    /**
     * @return the redundancy
     */
    public String getRedundancy() {
        return redundancy;
    }

    /**
     * @param redundancy the redundancy to set
     */
    public void setRedundancy(String redundancy) {
        this.redundancy = redundancy;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public long getCapacityMB() {
        return capacityMB;
    }

    public void setCapacityMB(long capacityMB) {
        this.capacityMB = capacityMB;
    }

    public long getPhysicalDiskCapacityMB() {
        return physicalDiskCapacityMB;
    }

    public void setPhysicalDiskCapacityMB(long physicalDiskCapacityMB) {
        this.physicalDiskCapacityMB = physicalDiskCapacityMB;
    }

    @Override
    public Key getKey() {
        // A new DiskGroupKey from storageId and identifier on each call.
        return new DiskGroupKey(storageId, this.identifier);
    }

    /**
     * Used capacity for one disk group object id, kept apart from the history record together with
     * an update time and a stored database hash code.
     */
    public static class CapacityDynamicAttributes extends AbstractDynamicAttributes implements Serializable {

        private static final long serialVersionUID = 1L;

        private long usedCapacityMB;

        private CapacityDynamicAttributes() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;

            // Only usedCapacityMB decides equality, and objId is ignored, so entries for different
            // groups with the same used capacity are equal.
            if (usedCapacityMB != that.usedCapacityMB)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit value into 32 bits by XOR of its high and low halves. For example,
            // 4294967301 (high half 1, low half 5) gives 5 ^ 1 = 4.
            return (int) (usedCapacityMB ^ (usedCapacityMB >>> 32));
        }

        public CapacityDynamicAttributes(Long objId, long usedCapacityMB) {
            // The update time starts at 0, and calcDbHashCode runs after usedCapacityMB is
            // assigned.
            super(objId, 0);
            this.usedCapacityMB = usedCapacityMB;
            calcDbHashCode();
        }

        public CapacityDynamicAttributes(Long objId, long usedCapacityMB,
                long updateTime, int dbHashCode)
        {
            // Restores a stored entry with its saved update time and dbHashCode, without
            // recomputing the hash.
            super(objId, updateTime, dbHashCode);
            this.usedCapacityMB = usedCapacityMB;
        }

        public long getUsedCapacityMB() {
            return usedCapacityMB;
        }

        public void setUsedCapacityMB(long usedCapacityMB) {
            this.usedCapacityMB = usedCapacityMB;
        }
    }

}
