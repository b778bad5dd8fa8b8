/*
 * Represents one hypervisor virtual disk as an XML node under a virtualization root, identified by
 * its moid and virtual center IP. The constructor rejects a missing moid or IP and fixes the key
 * from them; every other field is optional and set through setters. marshallAttributes writes the
 * key as OID, capacities in MB_1024 units when present, the chargeable flag only when true, and
 * the type. marshallChildren writes the collected identifiers under HV_VirtualDiskIdentifiers.
 * VirtualDiskKey orders and compares on both key parts, and getVirtualDiskType maps free text onto
 * the type enum.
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

    private final String moid;
    private final String virtualCenterIP;

    private DataStore.DataStoreKey dataStoreKey;
    private String name;
    private Capacity capacity;
    private Capacity usedCapacity;
    private Capacity usedCapacityForReporting;

    private String lunOID;

    /**
     * Built once in the constructor from the two final fields, so the key cannot change after
     * construction.
     */
    private final VirtualDiskKey key;

    /**
     * Filled only through the two add methods below, which skip blank input.
     */
    private final VirtualDiskIdentifiers identifiers = new VirtualDiskIdentifiers(this);
    private Boolean isChargeable;
	/**
	 * Defaults to the VMDK name; the String setter accepts any text, not only enum names.
	 */
	private String type = VirtualDiskType.VMDK.toString();
    private final Tags tags = new Tags( this );

    /**
     * Constructor
     * 
     * @param parent node.
     * @param moid of the virtual disk.
     * @param virtualCenterIP of the virtual disk.
     * @throws SchemaException if there was an error in marashalling the node
     */
    VirtualDisk(VirtualizationRoot parent, String moid, String virtualCenterIP) throws SchemaException {
        super(parent, "HV_VirtualDisk");

        // Null and empty moids are rejected alike; the check runs after the superclass constructor
        // because super must be called first.
        if (moid == null || moid.length() == 0) {
            throw new SchemaException("moid is mandatory!");
        }

        if (virtualCenterIP == null || virtualCenterIP.length() == 0) {
            throw new SchemaException("ip is mandatory!");
        }

        this.moid = moid;
        this.virtualCenterIP = virtualCenterIP;

        key = new VirtualDiskKey(moid, virtualCenterIP);
    }

    @Override
    public VirtualDiskKey getKey() {
        return key;
    }

    /**
     * @return the moid
     */
    public String getMOID() {
        return moid;
    }

    /**
     * @return the virtualCenterIP
     */
    public String getVirtualCenterIP() {
        return virtualCenterIP;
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
     * @return the DataStore ID
     */
    public DataStore.DataStoreKey getDataStore() {
        return dataStoreKey;
    }

    /**
     * @param dataStoreKey the DataStore ID
     */
    public void setDataStoreID(DataStore.DataStoreKey dataStoreKey) {
        this.dataStoreKey = dataStoreKey;
    }

    /**
     * @return the capacity
     */
    public Capacity getCapacity() {
        return capacity;
    }

    /**
     * @param capacity the capacity to set
     */
    public void setCapacity(Capacity capacity) {
        // Passing null clears the capacity, which then leaves CapacityMB out of the output.
        this.capacity = capacity != null ? Capacity.create( capacity ) : null;
    }

    /**
     * @return the usedCapacity
     */
    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    /**
     * @param usedCapacity the usedCapacity to set
     */
    public void setUsedCapacity(Capacity usedCapacity) {
        this.usedCapacity = usedCapacity != null ? Capacity.create( usedCapacity) : null;
    }

    /**
     * @return the usedCapacityForReporting
     */
    public Capacity getUsedCapacityForReporting() {
        return usedCapacityForReporting;
    }

    /**
     * @param usedCapacityForReporting the usedCapacityForReporting to set
     */
    public void setUsedCapacityForReporting(Capacity usedCapacityForReporting) {
        this.usedCapacityForReporting = usedCapacityForReporting != null ? Capacity.create( usedCapacityForReporting ) : null;
    }

    /**
     * @return the lunOID
     */
    public String getLunOID() {
        return lunOID;
    }

    /**
     * @param lunOID the lunOID to set (optional)
     */
    public void setLunOID(String lunOID) {
        this.lunOID = lunOID;
    }

    /**
     * Adds an scsi controller target to the virtual disk's identifiers
     * @param controllerType
     * @param scsiControllerTarget the target for the disk
     * @throws SchemaException
     */
    public void addScsiControllerTargetIdentifier(ControllerType controllerType, String scsiControllerTarget) throws SchemaException {
        // Only a SCSI controller with a non-empty target adds an identifier; IDE, UNKNOWN and
        // blank targets return silently without error.
        if (controllerType != ControllerType.SCSI || scsiControllerTarget == null || scsiControllerTarget.length() == 0)
            return;

        VirtualDiskIdentifier identifier = new VirtualDiskIdentifier(this, "ScsiController.Target", scsiControllerTarget);
        identifiers.add(identifier);
    }

    /**
     * Adds an uuid  to the virtual disk's identifiers
     * @param uuid
     * @throws SchemaException
     */
    public void addUuidIdentifier(String uuid) throws SchemaException {
        // A null or empty uuid is ignored; otherwise it is stored under the identifier name
        // SerialNumber.
        if ( StringUtils.isEmpty( uuid ) )
            return;

        VirtualDiskIdentifier identifier = new VirtualDiskIdentifier(this, "SerialNumber", uuid);
        identifiers.add(identifier);
    }

    public Boolean getIsChargeable() {
        return isChargeable;
    }

    public void setIsChargeable(Boolean isChargeable) {
        this.isChargeable = isChargeable;
    }

	/**
	 * The enum name is stored as text, for example RDM becomes "RDM".
	 */
	public void setType(VirtualDiskType type) {
		setType(type.toString());
	}
	
    public void setType(String type) {
		this.type = type;
	}

	@Override
    public Tags getTags() {
        return tags;
    }
    
    @ExtendedAttribute
    private String subscriptionId;

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	@Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

        // Superclass attributes are written before this node's own attributes.
        super.marshallAttributes(writer);
        addAttribute( writer, "OID",  getKey() );
        addAttribute( writer, "HV_DataStore_OID", dataStoreKey );
        addAttribute( writer, "Name", name );
        // Each capacity is guarded because value() is called on it, and an unset capacity adds no
        // attribute.
        if ( capacity != null ) {
            addAttribute( writer, "CapacityMB", capacity.value( Capacity.Unit.MB_1024 ) );
        }
        if ( usedCapacity != null ) {
            addAttribute( writer, "UsedCapacityMB", usedCapacity.value( Capacity.Unit.MB_1024 ) );
        }

        if (usedCapacityForReporting != null) {
            addAttribute(writer, "UsedCapacityForReportingMB", usedCapacityForReporting.value(Capacity.Unit.MB_1024));
        }

        addAttribute(writer, "HV_Lun_OID", lunOID);

        // Both null and false leave the IsChargeable attribute out, so only an explicit true is
        // written.
        if (isChargeable != null && isChargeable) {
            addAttribute(writer, "IsChargeable", Boolean.TRUE);
        }
        
        addAttribute(writer, "Type", type);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Identifiers are the only children and are always grouped under one wrapper element.
        addAllChildrenUnderNode(writer, "HV_VirtualDiskIdentifiers", identifiers, tabs);
    }


    /**
     * Class representing a key for a Virtual Disk. Keys are only identical of all parts of the key
     * are identical.
     */
    static public final class VirtualDiskKey implements Key<VirtualDiskKey>, Serializable {
        private static final long serialVersionUID = -8594332687401290758L;

        final String moid;
        final String virtualCenterIP;

        /**
         * Constructor
         * 
         * @param moid
         * @param virtualCenterIP
         */
        public VirtualDiskKey(String moid, String virtualCenterIP) {
            this.moid = moid;
            this.virtualCenterIP = virtualCenterIP;
        }

        @Override
        public int compareTo(VirtualDiskKey o) {
            // first sort on moid
            int i = this.moid.compareTo(o.getMOID());
            if (i != 0) {
                return i;
            }
            // then on virtual center ip
            return this.virtualCenterIP.compareTo(o.getVirtualCenterIP());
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

            // Unlike compareTo, equals tolerates null parts, and two null moids count as equal.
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
            int result = moid != null ? moid.hashCode() : 0;
            // Combines both parts with multiplier 29, using 0 for a null part, so keys that are
            // equal always hash the same.
            result = 29 * result + (virtualCenterIP != null ? virtualCenterIP.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return getMOID() + ":" + getVirtualCenterIP();
        }
    }

    /**
     * Only SCSI leads to an identifier in addScsiControllerTargetIdentifier.
     */
    public enum ControllerType {
        SCSI, IDE, UNKNOWN
    }

	public enum VirtualDiskType {
		VMDK,
		RDM,
		VVOL_BLOCK,
		VVOL_NAS,
		EBS,
		OTHER
	}
	
    /**
     * Matches enum names ignoring case, so "rdm" gives RDM. Null or unmatched text, such as "raw",
     * falls through to OTHER.
     */
    public static VirtualDiskType getVirtualDiskType(String type) {
    	for(VirtualDiskType t : VirtualDiskType.values()) {
    		if(t.name().equalsIgnoreCase(type))
    			return t;
    	}
    	return VirtualDiskType.OTHER;
    }

}
