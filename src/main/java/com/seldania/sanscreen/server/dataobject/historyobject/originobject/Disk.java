/*
 * Holds one history record of a storage disk: its descriptive attributes plus the timing and
 * change data kept by the superclass. It is keyed by the owning storage id and the disk
 * identifier. An incoming snapshot is merged through update, which compares every non-key
 * attribute and overwrites them all when any one differs, then marks the record as updated. The
 * nested DynamicAttributes class keeps a disk name separately from the record, with equality based
 * on that name alone.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

/**
 * A disk of a storage, identified by its storage and identifier.
 */
public class Disk extends OriginObjectWithExtendedData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * identifier and storageId together form the DiskKey returned by getKey, and neither update
     * method assigns them, so a disk keeps the same key across merges.
     */
    private String identifier;
    private Long storageId;
    private int speed;
    private long capacityGB;

    /**
     * Each text value and its enum counterpart (status/statusEnum, role/roleEnum, type/typeEnum)
     * is stored, compared and copied on its own, and neither is derived from the other here.
     */
    private String status;
    private DiskStatusType statusEnum;

    private String location;

    private String role;
    private DiskRoleType roleEnum;

    private String vendor;
    private String model;

    private String serialNumber;

    private String type;
    private DiskType typeEnum;

    private String diskGroup;

    /**
     * Set only by the constructors and setVirtual; both update methods leave it as it is.
     */
    private boolean virtual;

    private Disk() {
    }

    /**
     * Full constructor that rebuilds a stored record, passing change id, start, end and create
     * times and the create/terminate flags to the superclass.
     */
    public Disk(Long objId, Long originId, String identifier, Long storageId, int speed, long capacityGB,
            String status, DiskStatusType statusEnum, String location, String role, DiskRoleType roleEnum,
            String vendor, String model, String serialNumber, String type, DiskType typeEnum, String diskGroup,
            boolean virtual, int changeId, long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate)
    {
        super(objId, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.identifier = identifier;
        this.storageId = storageId;
        this.speed = speed;
        this.capacityGB = capacityGB;
        this.status = status;
        this.statusEnum = statusEnum;
        this.location = location;
        this.role = role;
        this.roleEnum = roleEnum;
        this.vendor = vendor;
        this.model = model;
        this.serialNumber = serialNumber;
        this.type = type;
        this.typeEnum = typeEnum;
        this.diskGroup = diskGroup;
        this.virtual = virtual;
    }

    /**
     * Short constructor for a newly seen disk: only objId and originId go to the superclass, so
     * the history fields keep whatever the two-argument superclass constructor sets.
     */
    public Disk(Long objId, Long originId, String identifier, Long storageId, int speed, long capacityGB,
            String status, DiskStatusType statusEnum, String location, String role, DiskRoleType roleEnum,
            String vendor, String model, String serialNumber, String type, DiskType typeEnum, String diskGroup,
            boolean virtual)
    {
        super(objId, originId);
        this.identifier = identifier;
        this.storageId = storageId;
        this.speed = speed;
        this.capacityGB = capacityGB;
        this.status = status;
        this.statusEnum = statusEnum;
        this.location = location;
        this.role = role;
        this.roleEnum = roleEnum;
        this.vendor = vendor;
        this.model = model;
        this.serialNumber = serialNumber;
        this.type = type;
        this.typeEnum = typeEnum;
        this.diskGroup = diskGroup;
        this.virtual = virtual;
    }

    @Override
    public boolean update(OriginObject incomingOriginObj) {
        // The incoming object must be a Disk, or the cast throws ClassCastException.
        Disk incomingObj = (Disk) incomingOriginObj;
        // Passes the thirteen non-key attributes of the incoming disk; identifier, storageId and
        // virtual are not part of the merge.
        return update(incomingObj.getSpeed(), incomingObj.getCapacityGB(), incomingObj.getStatus(),
                incomingObj.getStatusEnum(), incomingObj.getLocation(), incomingObj.getRole(),
                incomingObj.getRoleEnum(), incomingObj.getVendor(), incomingObj.getModel(),
                incomingObj.getSerialNumber(), incomingObj.getType(), incomingObj.getTypeEnum(),
                incomingObj.getDiskGroup());
    }

    public boolean update(int speed, long capacityGB, String status, DiskStatusType statusEnum, String location,
            String role, DiskRoleType roleEnum, String vendor, String model, String serialNumber, String type,
            DiskType typeEnum, String diskGroup)
    {
        // The change flag is reset first and setUpdated runs only when a difference is found, so
        // the value read back by isUpdate at the end depends on this comparison alone.
        setUnchanged();
        // Every one of the thirteen attributes must match for the record to count as unchanged:
        // the primitives speed and capacityGB are compared with ==, and the strings and enums with
        // equals called on the stored value.
        if (this.speed == speed && this.capacityGB == capacityGB && this.status.equals(status)
                && this.statusEnum.equals(statusEnum) && this.location.equals(location)
                && this.role.equals(role) && this.roleEnum.equals(roleEnum)
                && this.vendor.equals(vendor) && this.model.equals(model)
                && this.serialNumber.equals(serialNumber) && this.type.equals(type)
                && this.typeEnum.equals(typeEnum) && this.diskGroup.equals(diskGroup))
        {
            // unchanged
        }
        else {
            // A single difference replaces all thirteen fields, not just the differing one. For
            // example, if only speed differs (7200 stored, 10000 incoming), all thirteen are
            // assigned, twelve of them with equal values, and the record is flagged as updated.
            this.speed = speed;
            this.capacityGB = capacityGB;
            this.status = status;
            this.statusEnum = statusEnum;
            this.location = location;
            this.role = role;
            this.roleEnum = roleEnum;
            this.vendor = vendor;
            this.model = model;
            this.serialNumber = serialNumber;
            this.type = type;
            this.typeEnum = typeEnum;
            this.diskGroup = diskGroup;
            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // Builds a new DiskKey from storageId and identifier on every call, so two records with
        // the same pair yield equal keys only if DiskKey compares by value.
        return new DiskKey(storageId, identifier);
    }

    /**
     * @return the storageId
     */
    public Long getStorageId() {
        return storageId;
    }

    /**
     * @param storageId the storageId to set
     */
    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    /**
     * @return the speed
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * @param speed the speed to set
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * @return the capacityGB
     */
    public long getCapacityGB() {
        return capacityGB;
    }

    /**
     * @param capacityGB the capacityGB to set
     */
    public void setCapacityGB(long capacityGB) {
        this.capacityGB = capacityGB;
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
     * @return the statusEnum
     */
    public DiskStatusType getStatusEnum() {
        return statusEnum;
    }

    /**
     * @param statusEnum the statusEnum to set
     */
    public void setStatusEnum(DiskStatusType statusEnum) {
        this.statusEnum = statusEnum;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return the role
     */
    public String getRole() {
        return role;
    }

    /**
     * @param role the role to set
     */
    public void setRole(String role) {
        this.role = role;
    }

    /**
     * @return the roleEnum
     */
    public DiskRoleType getRoleEnum() {
        return roleEnum;
    }

    /**
     * @param roleEnum the roleEnum to set
     */
    public void setRoleEnum(DiskRoleType roleEnum) {
        this.roleEnum = roleEnum;
    }

    /**
     * @return the vendor
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * @param vendor the vendor to set
     */
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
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

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDiskGroup() {
        return diskGroup;
    }

    public void setDiskGroup(String diskGroup) {
        this.diskGroup = diskGroup;
    }

    public DiskType getTypeEnum() {
        return typeEnum;
    }

    public void setTypeEnum(DiskType typeEnum) {
        this.typeEnum = typeEnum;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    @Override
    public String toString() {
        return "Disk{" +
                "identifier='" + identifier + '\'' +
                ", storageId=" + storageId +
                ", speed=" + speed +
                ", capacityGB=" + capacityGB +
                ", status='" + status + '\'' +
                ", statusEnum=" + statusEnum +
                ", location='" + location + '\'' +
                ", role='" + role + '\'' +
                ", roleEnum=" + roleEnum +
                ", vendor='" + vendor + '\'' +
                ", model='" + model + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", type='" + type + '\'' +
                ", typeEnum=" + typeEnum +
                ", diskGroup='" + diskGroup + '\'' +
                ", virtual=" + virtual +
                '}';
    }

    @Override
    public ObjectType getObjectType() {
        // Always reports ObjectType.DISK, regardless of field values.
        return ObjectType.DISK;
    }

    /**
     * Carries the disk name for one disk object id, separately from the history record, with a
     * stored database hash code and update time kept by AbstractDynamicAttributes.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes {

        private static final long serialVersionUID = 1L;

        private String diskName;

        private DynamicAttributes() {
        }

        public DynamicAttributes(Long objId, String diskName) {
            // The update time starts at 0, and calcDbHashCode is called last, once diskName
            // already holds its value.
            super(objId, 0);
            this.diskName = diskName;
            calcDbHashCode();
        }

        public DynamicAttributes(Long objId, String diskName, long updateTime, int dbHashCode) {
            // Restores a stored entry with its saved update time and dbHashCode as given, without
            // calling calcDbHashCode.
            super(objId, updateTime, dbHashCode);
            this.diskName = diskName;
        }

        public String getDiskName() {
            return diskName;
        }

        public void setDiskName(String diskName) {
            this.diskName = diskName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            DynamicAttributes that = (DynamicAttributes) o;

            // Only diskName is compared; objId is ignored, so entries for two different disks with
            // the same name are equal.
            if (!diskName.equals(that.diskName))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Uses only diskName, matching equals, so entries that are equal also hash alike.
            return diskName.hashCode();
        }

        @Override
        public String toString() {
            return "DynamicAttributes{" +
                    "objId=" + objId +
                    ", diskName=" + diskName +
                    '}';
        }
    }

}
