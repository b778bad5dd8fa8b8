/*
 * Models one disk under a Storage parent as an XML schema node. The constructor checks the id and
 * name and fixes them into a DiskKey; callers then fill optional properties through setters, and
 * marshallAttributes writes them all as attributes of one Disk element. Most fields stay null
 * until set, while capacity starts from Capacity.create(). Seek time and transfer rate are held
 * boxed, so their getters can report an unset value as NaN. Role and TypeEnum are worked out at
 * write time rather than stored, TypeEnum through convertDiskType.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * Disk schema element.
 * <p/>
 */
public class Disk extends XMLNode<Storage> {
    /**
     * Id and name are both required, together form the DiskKey, and never change after
     * construction.
     */
    private final String id;
    private final String name;
    /**
     * Special speed value meaning solid state.
     */
    public static final int SSD_SPEED = 1000000;

    private Integer speed;
    /**
     * Starts from Capacity.create() instead of null. setCapacity stores the result of
     * Capacity.create(capacity) rather than the argument itself.
     */
    private Capacity capacity = Capacity.create();
    private String location;
    private String role;
    private DiskRole diskRoleEnum;
    private String model;
    private String vendor;
    private String vendorID;
    private String type;
    private String group;
    /**
     * Both stay null until their setters run. The float getters turn null into Float.NaN, while
     * marshallAttributes passes the boxed fields as they are.
     */
    private Float seekTime;
    private Float potentialTransferRate;
    private final DiskKey key;
    private DiskType diskTypeEnum;
    private String status;
    private DiskStatus statusEnum;
    private String serialNumber;
    @ExtendedAttribute
    private Boolean isEncrypted;

    public enum DiskType {OTHER, ATA, FATA, SATA, SATA2, SATA3, FC, SAS, SSD}

    public enum DiskRole {DATA, PARITY, SPARE, UNALLOCATED, FAULTY, OTHER}

    public enum DiskStatus {NORMAL, FAILED, QUESTIONABLE, ZEROING, COPYING, PENDING, PARTNER, RECONSTRUCTING, OTHER}

    Disk(Storage parent, String id, String name) throws SchemaException {
        super(parent, "Disk");
        // Empty strings are rejected as well as null, so the key of a Disk never holds a null or
        // empty part.
        if (id == null || id.length() == 0 || name == null || name.length() == 0) {
            throw new SchemaException(getNodeName() + " Type require non-null name, id");
        }

        this.id = id;
        this.name = name;
        // The fields and the key hold the same id and name. The key is built once, so getKey
        // returns the same instance on every call.
        key = new DiskKey(id, name);
    }

    public final Storage getStorage() {
        return getParent();
    }

    @Override
    public final DiskKey getKey() {
        return key;
    }

    /**
     * Returns only an explicitly set enum. The value that marshallAttributes derives from the
     * free-text type is computed while writing and never stored here.
     */
    public DiskType getDiskTypeEnum() {
        return diskTypeEnum;
    }

    public void setDiskTypeEnum(DiskType diskTypeEnum) {
        this.diskTypeEnum = diskTypeEnum;
    }

    public final String getID() {
        return id;
    }

    public final Capacity getCapacity() {
        return capacity;
    }

    public final void setCapacity(Capacity capacity) {
        this.capacity = Capacity.create(capacity);
    }

    public final Integer getSpeed() {
        return speed;
    }

    public DiskRole getDiskRoleEnum() {
        return diskRoleEnum;
    }

    public void setDiskRoleEnum(DiskRole diskRoleEnum) {
        this.diskRoleEnum = diskRoleEnum;
    }

    public final void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public final String getLocation() {
        return location;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns only the free-text role. The fallback to the role enum exists only in the written
     * Role attribute.
     */
    public final String getRole() {
        return role;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final String getModel() {
        return model;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final String getVendor() {
        return vendor;
    }

    public final void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public final String getVendorID() {
        return vendorID;
    }

    public final void setVendorID(String vendorID) {
        this.vendorID = vendorID;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getGroup() {
        return group;
    }

    public final void setGroup(String group) {
        this.group = group;
    }


    /**
     * The setter takes a primitive float, so once a value is set the field cannot go back to null
     * through it.
     */
    public void setSeekTime(float seekTime) {
        this.seekTime = seekTime;
    }

    public void setPotentialTransferRate(float potentialTransferRate) {
        this.potentialTransferRate = potentialTransferRate;
    }


    /**
     * NaN stands for never set. Callers must test the result with Float.isNaN, because NaN == NaN
     * is false.
     */
    public float getSeekTime() {
        return seekTime == null ? Float.NaN : seekTime;
    }

    public float getPotentialTransferRate() {
        return potentialTransferRate == null ? Float.NaN : potentialTransferRate;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DiskStatus getStatusEnum() {
        return statusEnum;
    }

    public void setStatusEnum(DiskStatus statusEnum) {
        this.statusEnum = statusEnum;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        isEncrypted = encrypted;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        addAttribute(writer, "DiskId", id);
        addAttribute(writer, "Name", name);
        addAttribute(writer, "Speed", speed);
        // Capacity goes through Capacity.valueForXML with GB_1024 units, unlike the other
        // attributes, which are passed as they are.
        addAttribute(writer, "CapacityGB", Capacity.valueForXML(capacity, Capacity.Unit.GB_1024));
        addAttribute(writer, "Location", location);
        addAttribute(writer, "RoleEnum", diskRoleEnum);
        // When no free-text role was set, Role falls back to the enum constant, so either setter
        // alone yields a Role attribute.
        addAttribute(writer, "Role", (role == null && diskRoleEnum != null) ? diskRoleEnum : role);
        addAttribute(writer, "Status", status);
        addAttribute(writer, "StatusEnum", statusEnum);
        addAttribute(writer, "SerialNumber", serialNumber);
        addAttribute(writer, "Vendor", vendor);
        addAttribute(writer, "VendorId", vendorID);
        addAttribute(writer, "Model", model);
        addAttribute(writer, "Type", type);
        // TypeEnum prefers the explicit enum; otherwise it is derived from the free-text type,
        // e.g. "sata2" becomes SATA2. It is null when both are unset.
        addAttribute(writer, "TypeEnum", diskTypeEnum != null ? convertDiskType(diskTypeEnum.name()) : convertDiskType(
                type));
        addAttribute(writer, "Group", group);
        // These pass the boxed fields rather than the NaN-returning getters, so unset values reach
        // addAttribute as null.
        addAttribute(writer, "SeekTime", seekTime);
        addAttribute(writer, "PotentialTransferRate", potentialTransferRate);
    }

    /**
     * Orders by id, then name; equals and hashCode use the same two fields, so sorting and hashing
     * agree. toString joins them, e.g. id "d1" and name "disk1" give "d1:disk1".
     */
    public static final class DiskKey implements Key<DiskKey>, Serializable {
        private static final long serialVersionUID = 2854938391765273606L;
        private final String id;
        private final String name;

        /**
         * No null check is made here. The Disk constructor passes only non-empty values, and
         * compareTo calls compareTo on the id and name directly, so it needs both to be non-null.
         */
        public DiskKey(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int compareTo(DiskKey o) {
            // Example: keys (d1, a) and (d2, a) differ on id, so the result is
            // "d1".compareTo("d2"), which is negative. Equal ids fall through to comparing names.
            int i;
            i = getId().compareTo(o.getId());
            if (0 != i) {
                return i;
            }
            return getName().compareTo(o.getName());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Compares exact classes. DiskKey is final, so this behaves the same as an instanceof
            // test.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DiskKey diskKey = (DiskKey) o;

            if (id != null ? !id.equals(diskKey.id) : diskKey.id != null) {
                return false;
            }
            if (name != null ? !name.equals(diskKey.name) : diskKey.name != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Result is 29 * idHash + nameHash, with 0 for a null part. For example, id "a" (hash
            // 97) and name "b" (hash 98) give 29 * 97 + 98 = 2911. Keys that are equal by equals
            // therefore get equal hashes.
            int result = id != null ? id.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        public final String getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        @Override
        public final String toString() {
            return getId() + ":" + getName();
        }

    }

    /**
     * Maps a type string to DiskType: enum names match case-insensitively, "NL" maps to SATA and
     * "FCAL" to FC, anything else to OTHER, and null returns null.
     */
    private DiskType convertDiskType(String diskType) {
        DiskType diskTypeEnum = null;
        if (diskType == null) {
            return null;
        }
        try {
            // Example: "sas" upper-cases to "SAS" and matches SAS directly. "FCAL" is not a
            // constant name, so valueOf throws and the catch block maps it to FC.
            diskTypeEnum = DiskType.valueOf(diskType.toUpperCase());
        } catch (IllegalArgumentException iae) {
            // valueOf threw before any assignment, so the local is still null when the catch block
            // starts.
            assert (diskTypeEnum == null);
            // These aliases are checked case-sensitively after the upper-cased lookup failed, so
            // "nl" ends up as OTHER.
            if (diskType.equals("NL")) {
                diskTypeEnum = DiskType.SATA;
            } else if (diskType.equals("FCAL")) {
                diskTypeEnum = DiskType.FC;
            } else {
                diskTypeEnum = DiskType.OTHER;
            }
        }
        return diskTypeEnum;
    }
}
