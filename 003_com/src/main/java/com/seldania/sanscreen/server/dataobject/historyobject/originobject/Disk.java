/*
 * Holds one disk's attributes for the history data model, keeping free-text status, role and type
 * values next to their enum forms. Identity comes from getKey, which combines the storage id with
 * the identifier. update(OriginObject) casts the incoming object to Disk and passes its attributes
 * to the field-wise update. That update clears the change flag first and sets it again only when
 * some compared value differs. The nested DynamicAttributes carries a disk name and bases equality
 * and hashing on that name alone.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

/**
 * Extends OriginObjectWithExtendedData, so a disk can also carry extended name/value data held by
 * the superclass.
 */
public class Disk extends OriginObjectWithExtendedData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Together with storageId this forms the key built by getKey; update neither compares nor
     * replaces it.
     */
    private String identifier;
    /**
     * Second half of the key; a change of storage yields a different key, not an update.
     */
    private Long storageId;
    private int speed;
    private long capacityGB;
    private String status;
    /**
     * statusEnum, roleEnum and typeEnum sit beside their string forms and are compared separately
     * in update. A change in either the string or the enum therefore counts as a change.
     */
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
     * Written only by the constructors and setVirtual; update neither compares nor copies it.
     */
    private boolean virtual;

    /**
     * Leaves every field at its Java default: null references, zero numbers and false.
     */
    @SuppressWarnings({"unused"}) private Disk() {
    }

    /**
     * Full constructor: the change id, start, end and create times and the create/terminate flags
     * go to the superclass, and the disk attributes are stored as given.
     */
    public Disk(Long objId, Long newId, String identifier, Long storageId, int speed,
                long capacityGB, String status, DiskStatusType statusEnum, String location,
                String role, DiskRoleType roleEnum, String vendor, String model, String serialNumber,
                String type, DiskType typeEnum, String diskGroup, boolean virtual, int changeId,
                long startTime, long endTime, long createTime, boolean isCreate,
                boolean isTerminate) {
        super(objId, newId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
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
     * Short constructor: only the two ids reach the superclass, which keeps whatever its
     * two-argument constructor sets for the rest.
     */
    public Disk(Long objId, Long newId, String identifier, Long storageId, int speed,
                long capacityGB, String status, DiskStatusType statusEnum, String location,
                String role, DiskRoleType roleEnum, String vendor, String model, String serialNumber,
                String type, DiskType typeEnum, String diskGroup, boolean virtual) {
        super(objId, newId);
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
    public boolean update(OriginObject other) {
        // Throws ClassCastException if other is not a Disk. Identifier, storageId and virtual are
        // not passed on, so they keep their current values.
        Disk disk = (Disk)other;
        return update(disk.getSpeed(), disk.getCapacityGB(), disk.getStatus(),
                      disk.getStatusEnum(), disk.getLocation(), disk.getRole(),
                      disk.getRoleEnum(), disk.getVendor(), disk.getModel(),
                      disk.getSerialNumber(), disk.getType(), disk.getTypeEnum(),
                      disk.getDiskGroup());
    }

    /**
     * Returns true only when at least one of the thirteen compared attributes differed, in which
     * case all thirteen are overwritten. Strings and enums are compared with equals on the stored
     * value, so a null argument against a non-null stored value counts as a change. For example,
     * speed 7200 stored and 10000 passed marks the disk updated.
     */
    public boolean update(int speed, long capacityGB, String status, DiskStatusType statusEnum,
                          String location, String role, DiskRoleType roleEnum, String vendor,
                          String model, String serialNumber, String type, DiskType typeEnum,
                          String diskGroup) {
        // set database update flag to false
        setUnchanged();

        // check if any (real) value has changed
        if (this.speed != speed
            || this.capacityGB != capacityGB
            || !this.status.equals(status)
            || !this.statusEnum.equals(statusEnum)
            || !this.location.equals(location)
            || !this.role.equals(role)
            || !this.roleEnum.equals(roleEnum)
            || !this.vendor.equals(vendor)
            || !this.model.equals(model)
            || !this.serialNumber.equals(serialNumber)
            || !this.type.equals(type)
            || !this.typeEnum.equals(typeEnum)
            || !this.diskGroup.equals(diskGroup)) {
            // update fields
            this.speed = speed;
            // All thirteen fields are replaced together, including those that matched, so
            // afterwards the object mirrors the arguments exactly.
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
            // An identical refresh skips this branch, so the flag stays as setUnchanged left it.
            setUpdated();
        }

        // Reads the flag back instead of keeping a local result, so callers see the same state the
        // superclass stores.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // Builds a new key on each call. Two disks with the same identifier on storage 7 and
        // storage 8 get different keys.
        return new DiskKey(storageId, identifier);
    }

    public Long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public long getCapacityGB() {
        return capacityGB;
    }

    public void setCapacityGB(long capacityGB) {
        this.capacityGB = capacityGB;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String state) {
        this.status = state;
    }

    public DiskStatusType getStatusEnum() {
        return statusEnum;
    }

    public void setStatusEnum(DiskStatusType statusEnum) {
        this.statusEnum = statusEnum;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public DiskRoleType getRoleEnum() {
        return roleEnum;
    }

    public void setRoleEnum(DiskRoleType roleEnum) {
        this.roleEnum = roleEnum;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String name) {
        this.identifier = name;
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

    /**
     * String fields are wrapped in single quotes; numeric, enum and boolean fields are not. A null
     * string prints as null inside the quotes.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Disk");
        sb.append("{identifier='").append(identifier).append('\'');
        sb.append(", storageId=").append(storageId);
        sb.append(", speed=").append(speed);
        sb.append(", capacityGB=").append(capacityGB);
        sb.append(", status='").append(status).append('\'');
        sb.append(", statusEnum=").append(statusEnum);
        sb.append(", location='").append(location).append('\'');
        sb.append(", role='").append(role).append('\'');
        sb.append(", roleEnum=").append(roleEnum);
        sb.append(", vendor='").append(vendor).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append(", serialNumber='").append(serialNumber).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", typeEnum=").append(typeEnum);
        sb.append(", diskGroup='").append(diskGroup).append('\'');
        sb.append(", virtual=").append(virtual);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public ObjectType getObjectType() {
        // Every Disk reports the same fixed type, whatever its attributes.
        return ObjectType.DISK;
    }

    /**
     * Holds a disk name for one object id, which goes to the superclass. equals and hashCode use
     * diskName alone, so two instances with the same name but different objId are equal.
     */
    static public class DynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1L;

        private String diskName;

        @SuppressWarnings({"unused"})
        private DynamicAttributes() {
        }

        /**
         * Used for freshly built values. It passes 0 as the superclass's second argument and calls
         * calcDbHashCode only after diskName is assigned.
         */
        public DynamicAttributes(Long objId, String diskName) {
            super(objId, 0);
            this.diskName = diskName;

            calcDbHashCode();
        }
        
        /**
         * Used when all values are supplied: updateTime and dbHashCode are stored as given, and no
         * hash is computed.
         */
        public DynamicAttributes(Long objId, String diskName, long updateTime, int dbHashCode) {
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
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DynamicAttributes that = (DynamicAttributes)o;

            // A null diskName on the other instance makes the result false.
            if (!diskName.equals(that.diskName)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: only diskName feeds the hash, and objId plays no part.
            return diskName.hashCode();
        }

        @Override
        public String toString() {
            // Shows objId and the name only; update time and stored hash are left out.
            return "DynamicAttributes{" +
                    "objId=" + objId +
                    ", diskName=" + diskName +
                    '}';
        }
    }
}
