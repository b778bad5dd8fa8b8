/*
 * Models one virtual disk as an XML node named HV_VirtualDisk under a VirtualizationRoot. The disk
 * is identified by a key made of a managed-object id and a virtual-center IP, which the
 * package-private constructor checks and then fixes. Callers fill in properties through setters
 * and add child identifiers (a SCSI target and a UUID serial number) before the node is
 * marshalled. marshallAttributes writes the scalar fields, turning capacities into MB_1024 values
 * and skipping unset ones, and marshallChildren nests the identifiers inside
 * HV_VirtualDiskIdentifiers.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.Tags;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class VirtualDisk extends XMLNode<VirtualizationRoot> {

    /**
     * Enumerates the possible controller types of VirtualDisk.
     */
    public static enum ControllerType {
        SCSI, IDE, UNKNOWN
    }

    /**
     * getVirtualDiskType matches only the constant names, ignoring case; setType(VirtualDiskType)
     * stores toString(), which for these constants is the plain name, e.g. VVOL_BLOCK.
     */
    public enum VirtualDiskType {
        VMDK, // plain vmdk
        RDM, // Raw device mapped lun
        VVOL_BLOCK, // Its a vvol that lives on a block array
        VVOL_NAS, // Its a vvol that lives on a nas array
        EBS, // Its a disk in AWS that is backed by EBS storage
        OTHER // unclassified
    }

    /**
     * Holds the same value that is passed to key; it is set once in the constructor and is never
     * null or empty.
     */
    private final String moid;
    private final String virtualCenterIP;
    private DataStore.DataStoreKey dataStoreKey;
    private String name;
    private Capacity capacity;
    private Capacity usedCapacity;
    private Capacity usedCapacityForReporting;
    private String lunOID;
    private final VirtualDiskKey key;
    /**
     * Filled by addScsiControllerTargetIdentifier and addUuidIdentifier, and written only by
     * marshallChildren.
     */
    private final VirtualDiskIdentifiers identifiers = new VirtualDiskIdentifiers(this);
    /**
     * Null and false are both left out of the output; only true produces an IsChargeable
     * attribute.
     */
    private Boolean isChargeable;
    /**
     * Kept as a string so setType(String) can hold values outside the enum; it is "VMDK" until a
     * setter changes it.
     */
    private String type = VirtualDiskType.VMDK.toString();
    private final Tags tags = new Tags(this);
    /**
     * Neither extended attribute is written by marshallAttributes in this class.
     */
    @ExtendedAttribute
    private String subscriptionId;
    @ExtendedAttribute
    private Boolean isSnapshot;

    /**
     * Identity of a disk: two disks with the same moid and virtual-center IP are equal and sort
     * together.
     */
    public static final class VirtualDiskKey implements Key<VirtualDiskKey>, Serializable {
        private static final long serialVersionUID = -8594332687401290758L;
        final String moid;
        final String virtualCenterIP;

        public VirtualDiskKey(String moid, String virtualCenterIP) {
            super();
            this.moid = moid;
            this.virtualCenterIP = virtualCenterIP;
        }

        @Override
        public int compareTo(VirtualDiskKey o) {
            // Orders by moid first and by IP only on a tie, so ("a","z") sorts before ("b","a");
            // both parts must be non-null here because String.compareTo is called on them.
            int i = moid.compareTo(o.getMOID());
            if (i != 0) {
                return i;
            }
            return virtualCenterIP.compareTo(o.getVirtualCenterIP());
        }

        private String getVirtualCenterIP() {
            return virtualCenterIP;
        }

        public String getMOID() {
            return moid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            VirtualDiskKey that = (VirtualDiskKey) o;

            // equals, unlike compareTo, accepts null parts: two null moids count as equal.
            if (moid != null ? !moid.equals(that.moid) : that.moid != null) {
                return false;
            }
            if (virtualCenterIP != null ? !virtualCenterIP.equals(that.virtualCenterIP) : that.virtualCenterIP != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two hashes as 29 * hash(moid) + hash(ip), with 0 standing in for a null
            // part, which keeps it consistent with equals.
            int result = moid != null ? moid.hashCode() : 0;
            result = 29 * result + (virtualCenterIP != null ? virtualCenterIP.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Joins the parts with a colon, e.g. moid "disk-7" and IP "vc" give "disk-7:vc"; this
            // string is what the OID attribute carries.
            return getMOID() + ":" + getVirtualCenterIP();
        }
    }

    /**
     * Creates a new VirtualDisk. Both moid and virtualCenterIP are mandatory and together form the key.
     */
    VirtualDisk(VirtualizationRoot parent, String moid, String virtualCenterIP) throws SchemaException {
        super(parent, "HV_VirtualDisk");
        // Empty strings are rejected as well as null, so neither part of the key can be missing.
        if (moid == null || moid.length() == 0) {
            throw new SchemaException("moid is mandatory!");
        }
        if (virtualCenterIP == null || virtualCenterIP.length() == 0) {
            throw new SchemaException("ip is mandatory!");
        }
        this.moid = moid;
        this.virtualCenterIP = virtualCenterIP;
        this.key = new VirtualDiskKey(moid, virtualCenterIP);
    }

    @Override
    public VirtualDiskKey getKey() {
        return key;
    }

    public String getMOID() {
        return moid;
    }

    /**
     * @return the IP of the VirtualCenter that manages this VirtualDisk.
     */
    public String getVirtualCenterIP() {
        return virtualCenterIP;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataStore.DataStoreKey getDataStore() {
        return dataStoreKey;
    }

    public void setDataStoreID(DataStore.DataStoreKey dataStoreKey) {
        this.dataStoreKey = dataStoreKey;
    }

    public Capacity getCapacity() {
        return capacity;
    }

    public void setCapacity(Capacity capacity) {
        // Stores the result of Capacity.create rather than the argument itself; passing null
        // clears the value, and marshalling then omits CapacityMB.
        this.capacity = capacity != null ? Capacity.create(capacity) : null;
    }

    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(Capacity usedCapacity) {
        this.usedCapacity = usedCapacity != null ? Capacity.create(usedCapacity) : null;
    }

    public Capacity getUsedCapacityForReporting() {
        return usedCapacityForReporting;
    }

    public void setUsedCapacityForReporting(Capacity usedCapacityForReporting) {
        this.usedCapacityForReporting = usedCapacityForReporting != null ? Capacity.create(usedCapacityForReporting) : null;
    }

    public String getLunOID() {
        return lunOID;
    }

    public void setLunOID(String lunOID) {
        this.lunOID = lunOID;
    }

    public void addScsiControllerTargetIdentifier(ControllerType controllerType, String scsiControllerTarget)
            throws SchemaException {
        // Records a target only for SCSI controllers and only when the target is non-empty; any
        // other call returns without a change.
        if (controllerType == ControllerType.SCSI && scsiControllerTarget != null && scsiControllerTarget.length() != 0) {
            // The identifier is named "ScsiController.Target" and holds the raw target text.
            VirtualDiskIdentifier identifier = new VirtualDiskIdentifier(this, "ScsiController.Target",
                    scsiControllerTarget);
            identifiers.add(identifier);
        }
    }

    public void addUuidIdentifier(String uuid) throws SchemaException {
        // null or empty uuids are omitted entirely
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        // The UUID is written under the identifier name "SerialNumber".
        VirtualDiskIdentifier identifier = new VirtualDiskIdentifier(this, "SerialNumber", uuid);
        identifiers.add(identifier);
    }

    public Boolean getIsChargeable() {
        return isChargeable;
    }

    public void setIsChargeable(Boolean isChargeable) {
        this.isChargeable = isChargeable;
    }

    public void setType(VirtualDiskType type) {
        // type must be non-null, since toString() is called on it.
        setType(type.toString());
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Tags getTags() {
        return tags;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Boolean getSnapshot() {
        return isSnapshot;
    }

    public void setIsSnapshot(Boolean snapshot) {
        isSnapshot = snapshot;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // The superclass attributes are written first, followed by this class's attributes in a
        // fixed order beginning with the key-based OID.
        super.marshallAttributes(writer);
        addAttribute(writer, "OID", getKey());
        addAttribute(writer, "HV_DataStore_OID", dataStoreKey);
        addAttribute(writer, "Name", name);
        if (capacity != null) {
            // Capacity is written in the MB_1024 unit, so only the MB form appears in the output.
            addAttribute(writer, "CapacityMB", capacity.value(Capacity.Unit.MB_1024));

        }
        if (usedCapacity != null) {
            addAttribute(writer, "UsedCapacityMB", usedCapacity.value(Capacity.Unit.MB_1024));
        }
        if (usedCapacityForReporting != null) {
            addAttribute(writer, "UsedCapacityForReportingMB", usedCapacityForReporting.value(Capacity.Unit.MB_1024));
        }
        addAttribute(writer, "HV_Lun_OID", lunOID);
        // The null check must come first, because unboxing a null Boolean would throw.
        if (isChargeable != null && isChargeable) {
            addAttribute(writer, "IsChargeable", Boolean.TRUE);
        }
        addAttribute(writer, "Type", type);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Identifiers are written wrapped in an HV_VirtualDiskIdentifiers element, in the order of
        // the OrderedNodes collection.
        addAllChildrenUnderNode(writer, "HV_VirtualDiskIdentifiers", identifiers, tabs);

    }

    public static VirtualDiskType getVirtualDiskType(String s) {
        // Case-insensitive match on constant names: "rdm" gives RDM and "vvol_nas" gives VVOL_NAS.
        for (VirtualDiskType t : VirtualDiskType.values()) {
            if (t.name().equalsIgnoreCase(s)) {
                return t;
            }
        }
        // Unmatched text, such as "vhd", and also null (equalsIgnoreCase(null) is false) fall back
        // to OTHER.
        return VirtualDiskType.OTHER;
    }
}
