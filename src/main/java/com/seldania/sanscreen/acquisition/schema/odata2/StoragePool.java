/*
 * Models one storage pool of a parent Storage node in the XML schema tree. It holds scalar
 * attributes, a capacity breakdown object, and sorted sets of disk keys and back-end LUN keys. The
 * constructor fixes the identity key from id, pool type and the parent's storage key; setters and
 * the live reference sets fill in everything else. When the node is marshalled, marshallAttributes
 * writes the scalar and capacity values, with capacities in MB and the ratio formatted in US
 * style. marshallChildren then writes the DiskRefs and BackendLunRefs blocks by hand.
 * checkIntegrity rejects a non-finite raw-to-usable ratio, and that same ratio also scales the
 * derived physical disk capacity.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.common.XmlUtils;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.ExtendedCapacityAsTimeSeries;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Serialized as a "StoragePool" element whose parent node type is Storage.
 */
public class StoragePool extends XMLNode<Storage> {

    /**
     * Falls back to the id in the constructor, so it is non-null after construction unless
     * setName(null) is called later.
     */
    private String name;
    private final StoragePoolType type;
    private Boolean thinProvisioningSupported;
    private Boolean usesFlashPools;
    private Boolean autoTiering;
    private String vendorTier;
    private Boolean dedupeEnabled;
    private Float dedupeSavings;
    private Boolean compressionEnabled;
    private Float compressionSavings;
    private String status;
    /**
     * Only affects output when true: marshallAttributes writes IncludeInDwhCapacity="true" if this
     * or thinProvisioningSupported is true, and otherwise writes nothing for it.
     */
    private Boolean includeInDwhCapacity;
    /**
     * Created once by the constructor and never replaced; callers fill it in through getCapacity()
     * before marshalling.
     */
    private final StoragePoolCapacity capacity;
    @ExtendedAttribute
    private Boolean isCompactionSavingsEnabled;
    @ExtendedAttribute
    private String uuid;

    /**
     * TreeSet of disk keys, so duplicates collapse by compareTo and DiskRef elements are written
     * in sorted key order.
     */
    private final SortedSet<Disk.DiskKey> diskRefs;
    /**
     * Backend Lun refs mark this StoragePool as virtual.
     */
    private final SortedSet<BackEndLun.BackEndLunKey> backendLunRefs;
    /**
     * Built from id, type and the parent's storage key; it is the only identity the pool has and
     * cannot change after construction.
     */
    private final StoragePoolKey key;

    //Provide a US local number format for use in ratio formatting
    static final NumberFormat usaLocalNumberFormat = NumberFormat.getInstance(Locale.US);
    static {
        // Caps the ratio at five decimals; with the rounding below, 1.123456f formats as "1.12345"
        // and 1.25f as "1.25".
        usaLocalNumberFormat.setMaximumFractionDigits(5);
        // DOWN truncates instead of rounding half-up, so the written ratio never exceeds the
        // stored one.
        usaLocalNumberFormat.setRoundingMode(RoundingMode.DOWN);
    }
    
	/**
	 * Passes a null name, so the pool's name becomes its id.
	 */
	protected StoragePool(Storage parent, String id, StoragePoolType type) throws SchemaException {
        this(parent, id, null, type);
	}

    protected StoragePool(Storage parent, String id, String name, StoragePoolType type)
            throws SchemaException {
        super(parent, "StoragePool");
        // Both values go into the key; a null here would break key comparison and the
        // StoragePoolId text, so construction fails early with a SchemaException.
        if (id == null || type == null) {
            throw new SchemaException(getNodeName() + " Type requires non-null id and StoragePoolType");
        }
        this.name = (name != null ? name : id);
        this.type = type;
        // The parent's key is taken now, so pools of different Storage nodes with the same id and
        // type still get distinct keys.
        this.key = new StoragePoolKey(id, type, parent.getKey());
        this.capacity = new StoragePoolCapacity();
        this.diskRefs = new TreeSet<Disk.DiskKey>();
        this.backendLunRefs = new TreeSet<BackEndLun.BackEndLunKey>();
    }

    /*
     * Checks that the raw to usable ratio is a finite value
     */
    public void checkIntegrity() throws IntegrityException {
        // NaN and infinities fail, for example a ratio computed as 0/0 by the caller; the default
        // of 1.0f passes.
        if (!Float.isFinite(this.capacity.getRawToUsableRatio()))
        	throw new IntegrityException("Raw to Usable Ratio should be a finite value");
    }

    /**
     * Written like the other annotated fields; marshallAttributes here does not write it
     * explicitly.
     */
    @ExtendedAttribute
    private Boolean isEncrypted;

    public Boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(Boolean encrypted) {
		this.isEncrypted =encrypted;
	}

    @Override
    public StoragePoolKey getKey() {
        return key;
    }

    /**
     * @return the capacity breakdown
     */
    public StoragePoolCapacity getCapacity() {
        return capacity;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type
     */
    public StoragePoolType getType() {
        return type;
    }

    /**
     * @return the dedupeEnabled
     */
    public Boolean getDedupeEnabled() {
        return dedupeEnabled;
    }

    /**
     * @param dedupeEnabled the dedupeEnabled to set
     */
    public void setDedupeEnabled(Boolean dedupeEnabled) {
        this.dedupeEnabled = dedupeEnabled;
    }

    /**
     * @return the dedupeSavings
     */
    public Float getDedupeSavings() {
        return dedupeSavings;
    }

    /**
     * @param dedupeSavings the dedupeSavings to set
     */
    public void setDedupeSavings(Float dedupeSavings) {
        this.dedupeSavings = dedupeSavings;
    }

    /**
     * @return the compressionEnabled
     */
    public Boolean getCompressionEnabled() {
        return compressionEnabled;
    }

    /**
     * @param compressionEnabled the compressionEnabled to set
     */
    public void setCompressionEnabled(Boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    /**
     * @return the compressionSavings
     */
    public Float getCompressionSavings() {
        return compressionSavings;
    }

    /**
     * @param compressionSavings the compressionSavings to set
     */
    public void setCompressionSavings(Float compressionSavings) {
        this.compressionSavings = compressionSavings;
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
     * @return the thinProvisioningSupported
     */
    public Boolean isThinProvisioningSupported() {
        return thinProvisioningSupported;
    }

    /**
     * @param thinProvisioningSupported the thinProvisioningSupported to set
     */
    public void setThinProvisioningSupported(Boolean thinProvisioningSupported) {
        this.thinProvisioningSupported = thinProvisioningSupported;
    }

    public Boolean getUsesFlashPools() {
        return usesFlashPools;
    }

    /**
     * @param usesFlashPools
     */
    public void setUsesFlashPools(Boolean usesFlashPools) {
        this.usesFlashPools = usesFlashPools;
    }

    /**
     * @return the autoTiering
     */
    public Boolean getAutoTiering() {
        return autoTiering;
    }

    /**
     * @param autoTiering the autoTiering to set
     */
    public void setAutoTiering(Boolean autoTiering) {
        this.autoTiering = autoTiering;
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
	 * @return the includeInDwhCapacity
	 */
	public Boolean getIncludeInDwhCapacity() {
		return includeInDwhCapacity;
	}

	/**
	 * @param includeInDwhCapacity the includeInDwhCapacity to set
	 */
	public void setIncludeInDwhCapacity(Boolean includeInDwhCapacity) {
		this.includeInDwhCapacity = includeInDwhCapacity;
	}

	/**
	 * Returns the key's text form "<storage key>:<id>:<type>", for example id "p1" of type
	 * AGGREGATE ends in ":p1:AGGREGATE".
	 */
	public String getStoragePoolId() {
        return getKey().toString();
    }

    /**
     * A single back-end LUN ref makes the pool virtual, even if it also has disk refs.
     */
    public boolean isVirtual()
    {
        return backendLunRefs.size() > 0;
    }

    /**
     * Returns the live sorted set; adding keys to it is how disks are attached, and
     * marshallChildren reads it directly.
     */
    public Set<Disk.DiskKey> getDiskRefs() {
        return diskRefs;
    }

    /**
     * Live set as well; adding the first key here flips isVirtual() to true and changes the
     * Virtual attribute and figureOutPhysicalDiskCapacity.
     */
    public Set<BackEndLun.BackEndLunKey> getBackendLunRefs() {
        return backendLunRefs;
    }

    /**
     * @return the compactionSavingsEnabled
     */
    public Boolean getCompactionSavingsEnabled() {
        return isCompactionSavingsEnabled;
    }

    /**
     * @param compactionSavingsEnabled the compactionSavingsEnabled to set
     */
    public void setCompactionSavingsEnabled(Boolean compactionSavingsEnabled) {
        isCompactionSavingsEnabled = compactionSavingsEnabled;
    }

    @ExtendedAttribute
    private String objectStoreName;
    @ExtendedAttribute(unit = Capacity.Unit.GB_1024)
    @ExtendedCapacityAsTimeSeries
    private Capacity objectStoreUsedSpace;
    @ExtendedAttribute(unit = Capacity.Unit.BYTE)
    @ExtendedCapacityAsTimeSeries
    private Capacity objectStoreMetadataSpace;
    @ExtendedAttribute(unit = Capacity.Unit.GB_1024)
    @ExtendedCapacityAsTimeSeries
    private Capacity objectStorePhysicalUsedSpace;
    @ExtendedAttribute(unit = Capacity.Unit.GB_1024)
    @ExtendedCapacityAsTimeSeries
    private Capacity objectStoreReferencedSpace;
    @ExtendedAttribute(unit = Capacity.Unit.GB_1024)
    @ExtendedCapacityAsTimeSeries
    private Capacity objectStoreSisSavedSpace;
    @ExtendedAttribute(unit = Capacity.Unit.GB_1024)
    @ExtendedCapacityAsTimeSeries
    private Capacity objectStoreSpace;
    @ExtendedAttribute(unit = Capacity.Unit.GB_1024)
    @ExtendedCapacityAsTimeSeries
    private Capacity objectStoreUnreclaimedSpace;
    @ExtendedAttribute
    private String objectStoreS3Name;
    @ExtendedAttribute
    private String objectStoreServer;
    @ExtendedAttribute
    private Integer licenseUsedPercent;
    @ExtendedAttribute
    private String objectStoreProviderType;
    @ExtendedAttribute
    private Long objectStoreSizeLimit;
    @ExtendedAttribute
    private Integer objectStoreTieringFullnessThreshold;

    /**
     * @return the objectStoreName
     */
    public String getObjectStoreName() {
        return objectStoreName;
    }

    /**
     * @param objectStoreName the objectStoreName to set
     */
    public void setObjectStoreName(String objectStoreName) {
        this.objectStoreName = objectStoreName;
    }

    public Capacity getObjectStoreUsedSpace() {
        return objectStoreUsedSpace;
    }

    public void setObjectStoreUsedSpace(Capacity objectStoreUsedSpace) {
        this.objectStoreUsedSpace = objectStoreUsedSpace;
    }

    public Capacity getObjectStoreMetadataSpace() {
        return objectStoreMetadataSpace;
    }

    public void setObjectStoreMetadataSpace(Capacity objectStoreMetadataSpace) {
        this.objectStoreMetadataSpace = objectStoreMetadataSpace;
    }

    public Capacity getObjectStorePhysicalUsedSpace() {
        return objectStorePhysicalUsedSpace;
    }

    public void setObjectStorePhysicalUsedSpace(Capacity objectStorePhysicalUsedSpace) {
        this.objectStorePhysicalUsedSpace = objectStorePhysicalUsedSpace;
    }

    public Capacity getObjectStoreReferencedSpace() {
        return objectStoreReferencedSpace;
    }

    public void setObjectStoreReferencedSpace(Capacity objectStoreReferencedSpace) {
        this.objectStoreReferencedSpace = objectStoreReferencedSpace;
    }

    public Capacity getObjectStoreSisSavedSpace() {
        return objectStoreSisSavedSpace;
    }

    public void setObjectStoreSisSavedSpace(Capacity objectStoreSisSavedSpace) {
        this.objectStoreSisSavedSpace = objectStoreSisSavedSpace;
    }

    public Capacity getObjectStoreSpace() {
        return objectStoreSpace;
    }

    public void setObjectStoreSpace(Capacity objectStoreSpace) {
        this.objectStoreSpace = objectStoreSpace;
    }

    public Capacity getObjectStoreUnreclaimedSpace() {
        return objectStoreUnreclaimedSpace;
    }

    public void setObjectStoreUnreclaimedSpace(Capacity objectStoreUnreclaimedSpace) {
        this.objectStoreUnreclaimedSpace = objectStoreUnreclaimedSpace;
    }

    public String getObjectStoreS3Name() {
        return objectStoreS3Name;
    }

    public void setObjectStoreS3Name(String objectStoreS3Name) {
        this.objectStoreS3Name = objectStoreS3Name;
    }

    public String getObjectStoreServer() {
        return objectStoreServer;
    }

    public void setObjectStoreServer(String objectStoreServer) {
        this.objectStoreServer = objectStoreServer;
    }

    public Integer getLicenseUsedPercent() {
        return licenseUsedPercent;
    }

    public void setLicenseUsedPercent(Integer licenseUsedPercent) {
        this.licenseUsedPercent = licenseUsedPercent;
    }

    public String getObjectStoreProviderType() {
        return objectStoreProviderType;
    }

    public void setObjectStoreProviderType(String objectStoreProviderType) {
        this.objectStoreProviderType = objectStoreProviderType;
    }

    public Long getObjectStoreSizeLimit() {
        return objectStoreSizeLimit;
    }

    public void setObjectStoreSizeLimit(Long objectStoreSizeLimit) {
        this.objectStoreSizeLimit = objectStoreSizeLimit;
    }

    public Integer getObjectStoreTieringFullnessThreshold() {
        return objectStoreTieringFullnessThreshold;
    }

    public void setObjectStoreTieringFullnessThreshold(Integer objectStoreTieringFullnessThreshold) {
        this.objectStoreTieringFullnessThreshold = objectStoreTieringFullnessThreshold;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Orders keys by storage key, then id, then type. compareTo dereferences all three fields,
     * while equals and hashCode accept nulls; keys built by StoragePool always have a non-null id
     * and type.
     */
    static public final class StoragePoolKey implements Key<StoragePoolKey>, Serializable {

        /**
         * The fixed serialVersionUID keeps serialized keys readable only while the field set stays
         * compatible.
         */
        private static final long serialVersionUID = -7854800928905435490L;
        private final String id;
        private final StoragePoolType type;
        private final Storage.StorageKey storageKey;

        public StoragePoolKey(String id, StoragePoolType type, Storage.StorageKey storageKey) {
            this.id = id;
            this.type = type;
            this.storageKey = storageKey;
        }

        @Override
        public int compareTo(StoragePoolKey o) {
            int i = storageKey.compareTo(o.storageKey);
            if (i != 0) {
                return i;
            }
            i = id.compareTo(o.id);
            if (i != 0) {
                return i;
            }
            // Enum comparison follows declaration order, so AGGREGATE sorts before RAID_GROUP;
            // reordering the enum constants changes key order and TreeSet iteration.
            i = type.compareTo(o.type);
            if (i != 0) {
                return i;
            }
            return 0;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            // This text is also what is written as the StoragePoolId attribute.
            return this.storageKey + ":" + this.id + ":" + this.type;
        }

        public StoragePoolType getType() {
            return type;
        }

        public Storage.StorageKey getStorageKey() {
            return storageKey;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof StoragePoolKey)) {
                return false;
            }

            final StoragePoolKey that = (StoragePoolKey) o;

            // Compares the same three fields as compareTo and hashCode, so equal keys hash
            // equally.
            if (id != null ? !id.equals(that.id) : that.id != null) {
                return false;
            }
            if (storageKey != null ? !storageKey.equals(that.storageKey) : that.storageKey != null) {
                return false;
            }
            if (type != null ? !type.equals(that.type) : that.type != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination over id, type and storage key, with null fields
            // contributing 0.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (storageKey != null ? storageKey.hashCode() : 0);
            return result;
        }
    }

    /**
     * Pool kinds; the enum order also decides how keys with the same storage key and id sort.
     */
    public enum StoragePoolType { AGGREGATE, RAID_GROUP, THIN_PROVISIONING, BACKEND_GROUP, RESERVED, SNAP_POOL, FLASH_POOL, FLEX_GROUP, OTHERS;

        /**
         * True only for AGGREGATE, RAID_GROUP and FLASH_POOL; every other constant returns false.
         */
        public boolean isPhysicalDiskType(){
            return this == AGGREGATE || this == RAID_GROUP || this == FLASH_POOL;
        }

    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // The base class's children are written first, so the DiskRefs and BackendLunRefs blocks
        // always come after them.
        super.marshallChildren(writer, tabs);
        // beware of different order for children and attributes - produce by hand
        if (!diskRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<DiskRefs >");
            writer.append(lineSeperator);
            // Iterates in TreeSet order, so output is deterministic; each entry is one
            // self-closing line such as <DiskRef DiskId="d1" /> indented one level deeper.
            for(Disk.DiskKey key : diskRefs) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("DiskRef").append(' ');
                // Only the disk id is written, escaped for use inside a quoted attribute.
                writer.append("DiskId=\"").append(XmlUtils.escapeAttribute(key.getId())).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</DiskRefs >");
            writer.append(lineSeperator);
        }
        if (!backendLunRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<BackendLunRefs >");
            writer.append(lineSeperator);
            // Same layout as DiskRefs, but each entry carries only the escaped LUN name.
            for(BackEndLun.BackEndLunKey key : backendLunRefs) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("BackendLunRef").append(' ');
                writer.append("BackendLunName=\"").append(XmlUtils.escapeAttribute(key.getName())).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</BackendLunRefs >");
            writer.append(lineSeperator);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Base attributes come first, followed by this fixed sequence.
        super.marshallAttributes(writer);
        addAttribute(writer, "StoragePoolId", getStoragePoolId());
        addAttribute(writer, "Name", name);
        addAttribute(writer, "Type", type);
        addAttribute(writer, "Status", status);
        addAttribute(writer, "ThinProvisioningSupported", thinProvisioningSupported);
        // With thinProvisioningSupported=true and includeInDwhCapacity=null the attribute is still
        // written as true. When both are false or null it is omitted, and StoragePoolCapacity's
        // own includeInDwhCapacity is not consulted.
        if ((thinProvisioningSupported != null && thinProvisioningSupported)
                || (this.includeInDwhCapacity != null && this.includeInDwhCapacity))
        	addAttribute(writer, "IncludeInDwhCapacity", true);
        addAttribute(writer, "AutoTiering", autoTiering);
        addAttribute(writer, "UsesFlashPools",usesFlashPools);
        addAttribute(writer, "VendorTier",vendorTier);
        addAttribute(writer,  "DedupeEnabled",dedupeEnabled);
        addAttribute(writer, "DedupeSavings",dedupeSavings);
        addAttribute(writer, "CompressionEnabled",compressionEnabled);
        addAttribute(writer, "CompressionSavings",compressionSavings);

        // Virtual is derived from backendLunRefs, and RaidGroup from the pool type as the text
        // "true" or "false"; neither has its own field.
        addAttribute(writer, "Virtual", Boolean.valueOf(isVirtual()));
        addAttribute(writer, "RaidGroup", Boolean.toString(type == StoragePoolType.RAID_GROUP));
        // Each capacity is handed over with MB_1024 as the target unit; values left null in
        // StoragePoolCapacity are passed as null.
        addAttribute(writer, "SnapshotUsedCapacityMB", getCapacity().getSnapshotUsed(), com.seldania.util.Capacity.Unit.MB_1024);
        addAttribute(writer, "SnapshotAllocatedCapacityMB", getCapacity().getSnapshotAllocated(), com.seldania.util.Capacity.Unit.MB_1024);
        addAttribute(writer, "DataUsedCapacityMB", getCapacity().getDataUsed(), com.seldania.util.Capacity.Unit.MB_1024);
        addAttribute(writer, "DataAllocatedCapacityMB", getCapacity().getDataAllocated(), com.seldania.util.Capacity.Unit.MB_1024);
        addAttribute(writer, "TotalUsedCapacityMB", getCapacity().getTotalUsed(), com.seldania.util.Capacity.Unit.MB_1024);
        addAttribute(writer, "TotalAllocatedCapacityMB", getCapacity().getTotalAllocated(), com.seldania.util.Capacity.Unit.MB_1024);
        addAttribute(writer, "OtherUsedCapacityMB", getCapacity().getOtherUsedCapacity(), com.seldania.util.Capacity.Unit.MB_1024);
        addAttribute(writer, "OtherAllocatedCapacityMB", getCapacity().getOtherAllocatedCapacity(), com.seldania.util.Capacity.Unit.MB_1024);
        // Uses the derived value rather than the stored field, so the attribute may be computed
        // from total allocated capacity or be null for a virtual pool.
        addAttribute(writer, "PhysicalDiskCapacityMB", this.figureOutPhysicalDiskCapacity(), com.seldania.util.Capacity.Unit.MB_1024);
        addAttribute(writer, "ReservedCapacityMB", getCapacity().getReservedCapacity(), com.seldania.util.Capacity.Unit.MB_1024);
        // The float ratio is formatted here rather than by addAttribute, which gives the US,
        // five-decimal, truncated form.
        addAttribute(writer, "RawToUsableRatio", usaLocalNumberFormat.format(getCapacity().getRawToUsableRatio()));
        addAttribute(writer, "Redundancy", getCapacity().getRedundancy());
        addAttribute(writer, "SoftLimitMB", getCapacity().getSoftLimit(), com.seldania.util.Capacity.Unit.MB_1024);
    }

    /**
     * @return the physical disk capacity, or null for a virtual pool without disks;
     *         derived from the total allocated capacity and raw to usable ratio when not set
     */
    public Capacity figureOutPhysicalDiskCapacity() throws SchemaException {
        // A null result only occurs for a virtual pool with no disk refs; a non-virtual pool
        // without disks still gets a value.
        if (diskRefs.size() == 0 && isVirtual()) {
            return null;
        }
        // An explicitly set physical capacity wins. Otherwise total allocated bytes are multiplied
        // by the ratio and cast to long, so 1,000,000 bytes at ratio 1.5 gives 1,500,000 bytes. In
        // that branch totalAllocated must be set, since getTotalAllocated() is dereferenced.
        return getCapacity().getPhysicalDiskCapacity() != null
                ? getCapacity().getPhysicalDiskCapacity()
                : Capacity.create((long)(getCapacity().getTotalAllocated().value(com.seldania.util.Capacity.Unit.BYTE) * getCapacity().getRawToUsableRatio()), com.seldania.util.Capacity.Unit.BYTE);
    }
}
