/*
 * Models one storage pool belonging to a Storage node, with its settings, a StoragePoolCapacity
 * holder, object store extended attributes, and sorted sets of referenced disk and back-end LUN
 * keys. The pool is identified by a StoragePoolKey, built once in the constructor from the
 * parent's key, the id and the type. It becomes XML through the XMLNode hooks: marshallAttributes
 * writes scalar settings and capacity figures as attributes of the StoragePool element, and
 * marshallChildren adds DiskRefs and BackendLunRefs child elements. Physical disk capacity comes
 * from the capacity holder when it is set, otherwise it is estimated from total allocated capacity
 * and the raw-to-usable ratio.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.common.XmlUtils;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.ExtendedCapacityAsTimeSeries;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndLun.BackEndLunKey;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk.DiskKey;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage.StorageKey;
import com.seldania.util.Capacity;
import com.seldania.util.Capacity.Unit;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class StoragePool extends XMLNode<Storage> 
{
	/**
	 * Kind of pool; it is part of the key, so two pools with the same id but different types are
	 * distinct.
	 */
	public enum StoragePoolType {
		AGGREGATE, RAID_GROUP,
		THIN_PROVISIONING,
		BACKEND_GROUP,
		RESERVED,
		SNAP_POOL,
		FLASH_POOL,
		OTHERS;

		/**
		 * True only for AGGREGATE, RAID_GROUP and FLASH_POOL; every other constant, including
		 * OTHERS, gives false.
		 */
		public boolean isPhysicalDiskType() {
			return this == AGGREGATE || this == RAID_GROUP || this == FLASH_POOL;
		}
	}

	/**
	 * Identity of a pool within the whole model: parent storage key, pool id and type, all
	 * immutable once built.
	 */
	public static final class StoragePoolKey implements Key<StoragePoolKey>,
			Serializable {
		private static final long serialVersionUID = -7854800928905435490L;

		private final String 		id;
		private final StoragePoolType 	type;
		private final StorageKey 	storageKey;

		public StoragePoolKey(String id, StoragePoolType type,
				StorageKey storageKey) {
			super();
			this.id = id;
			this.type = type;
			this.storageKey = storageKey;
		}

		/**
		 * Orders by storage key first, then id, then type in enum declaration order, so keys of
		 * one storage sort together; for example, ids "a" and "b" under the same storage compare
		 * negative whatever their types are. It dereferences all three fields, so it needs
		 * non-null values, which StoragePool's constructor supplies for id and type.
		 */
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
			// Format is storage key, id and type joined by colons; getStoragePoolId returns this
			// text and it is written as the StoragePoolId attribute.
			return storageKey + ":" + id + ":" + type;
		}

		public StoragePoolType getType() {
			return type;
		}

		public StorageKey getStorageKey() {
			return storageKey;
		}

		/**
		 * Compares the same three fields that compareTo uses, tolerating nulls, so equality agrees
		 * with ordering for non-null keys.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof StoragePoolKey))
				return false;

			StoragePoolKey that = (StoragePoolKey) o;

			if (id != null ? !id.equals(that.id) : that.id != null)
				return false;
			if (storageKey != null ? !storageKey.equals(that.storageKey)
					: that.storageKey != null)
				return false;
			if (type != null ? !type.equals(that.type) : that.type != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Combines id, type and storage key with the usual multiplier of 31, matching the
			// fields used by equals.
			int result = id != null ? id.hashCode() : 0;
			result = 31 * result + (type != null ? type.hashCode() : 0);
			result = 31 * result + (storageKey != null ? storageKey.hashCode()
					: 0);
			return result;
		}
	}

	/**
	 * Falls back to the id when no name is passed to the constructor; setName can later replace
	 * it, with null included.
	 */
	private String 			name;
	private final StoragePoolType 	type;
	private Boolean 		thinProvisioningSupported;
	private Boolean 		usesFlashPools;
	private Boolean 		autoTiering;
	private String 			vendorTier;
	private Boolean 		dedupeEnabled;
	private Float 			dedupeSavings;
	private Boolean 		compressionEnabled;
	private Float 			compressionSavings;
	private String 			status;
	private Boolean 		includeInDwhCapacity;

	/**
	 * Created empty by the constructor and never replaced; callers fill it in through getCapacity,
	 * and checkIntegrity, marshallAttributes and figureOutPhysicalDiskCapacity all read it.
	 */
	private final StoragePoolCapacity 	capacity;
	@ExtendedAttribute
	private Boolean 					isCompactionSavingsEnabled;
	
	/**
	 * TreeSet instances, so refs stay unique under their keys' ordering and marshallChildren
	 * writes them in sorted order.
	 */
	private final SortedSet<DiskKey> 	diskRefs;
	private final SortedSet<BackEndLunKey>				backendLunRefs;
	private final StoragePoolKey 		key;
	/**
	 * Shared by every instance for writing RawToUsableRatio; the Locale.US format always uses '.'
	 * as the decimal separator, whatever the default locale is.
	 */
	final static NumberFormat usaLocalNumberFormat = NumberFormat.getInstance(Locale.US);
	
	@ExtendedAttribute
	private Boolean isEncrypted;

    @ExtendedAttribute
	private String objectStoreName;

	/**
	 * Most object store capacities are annotated with the GB_1024 unit; objectStoreMetadataSpace
	 * is the exception, using BYTE.
	 */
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

	static {
		// At most five fraction digits, truncated rather than rounded: 1.3333339 is written as
		// "1.33333", and 2.0 as "2".
		usaLocalNumberFormat.setMaximumFractionDigits(5);
		usaLocalNumberFormat.setRoundingMode(RoundingMode.DOWN);
	}
	
	/**
	 * Passing a null name makes the main constructor use the id as the name.
	 */
	protected StoragePool(Storage parent, String id, StoragePoolType type)
			throws SchemaException {
		this(parent, id, null, type);
	}

	protected StoragePool(Storage parent, String id, String name,
			StoragePoolType type) throws SchemaException {
		// Registers the node under the element name "StoragePool" before any field is validated.
		super(parent, "StoragePool");
		
		// Both fields go into the key, and compareTo would fail on a null one, so they are
		// rejected here.
		if (id == null || type == null) {
			throw new SchemaException(getNodeName() + " Type requires non-null id and StoragePoolType");
		}

		this.name = name != null ? name : id;
		this.type = type;
		// The parent's key is read once, so the key keeps whatever the parent's key was at
		// construction.
		this.key = new StoragePoolKey(id, type, parent.getKey());
		this.capacity = new StoragePoolCapacity();
		
		diskRefs = new TreeSet<DiskKey>();
		backendLunRefs = new TreeSet<BackEndLunKey>();
	}
	
	/**
	 * Float.isFinite rejects NaN and both infinities. The ratio is later formatted into XML and
	 * multiplied into the physical capacity estimate, where such values are not usable numbers.
	 */
	public void checkIntegrity() throws IntegrityException {

		if (!Float.isFinite(capacity.getRawToUsableRatio())) {
			throw new IntegrityException("Raw to Usable Ratio should be a finite value");
		}
	}
	
	public Boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(Boolean encrypted) {
		isEncrypted = encrypted;
	}

	@Override
	public StoragePoolKey getKey() {
		return key;
	}

	public StoragePoolCapacity getCapacity() {
		return capacity;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public StoragePoolType getType() {
		return type;
	}

	public Boolean getDedupeEnabled() {
		return dedupeEnabled;
	}

	public void setDedupeEnabled(Boolean dedupeEnabled) {
		this.dedupeEnabled = dedupeEnabled;
	}

	public Float getDedupeSavings() {
		return dedupeSavings;
	}

	public void setDedupeSavings(Float dedupeSavings) {
		this.dedupeSavings = dedupeSavings;
	}

	public Boolean getCompressionEnabled() {
		return compressionEnabled;
	}

	public void setCompressionEnabled(Boolean compressionEnabled) {
		this.compressionEnabled = compressionEnabled;
	}

	public Float getCompressionSavings() {
		return compressionSavings;
	}

	public void setCompressionSavings(Float compressionSavings) {
		this.compressionSavings = compressionSavings;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean isThinProvisioningSupported() {
		return thinProvisioningSupported;
	}

	public void setThinProvisioningSupported(Boolean thinProvisioningSupported) {
		this.thinProvisioningSupported = thinProvisioningSupported;
	}

	public Boolean getUsesFlashPools() {
		return usesFlashPools;
	}

	public void setUsesFlashPools(Boolean usesFlashPools) {
		this.usesFlashPools = usesFlashPools;
	}

	public Boolean getAutoTiering() {
		return autoTiering;
	}

	public void setAutoTiering(Boolean autoTiering) {
		this.autoTiering = autoTiering;
	}

	public String getVendorTier() {
		return vendorTier;
	}

	public void setVendorTier(String vendorTier) {
		this.vendorTier = vendorTier;
	}

	public Boolean getIncludeInDwhCapacity() {
		return includeInDwhCapacity;
	}

	public void setIncludeInDwhCapacity(Boolean includeInDwhCapacity) {
		this.includeInDwhCapacity = includeInDwhCapacity;
	}

	/**
	 * Same text as the key's toString, for example storage key, then ":p1:AGGREGATE".
	 */
	public String getStoragePoolId() {
		return getKey().toString();
	}
	
	/**
	 * Any back-end LUN reference marks the pool as virtual; disk refs have no effect here.
	 */
	public boolean isVirtual() {
		return backendLunRefs.size() > 0;
	}
	
	/**
	 * Returns the live backing set, so callers add references by adding to it directly.
	 */
	public Set<DiskKey> getDiskRefs() {
		return diskRefs;
	}

	/**
	 * Also the live set; adding to it changes isVirtual and the Virtual attribute written later.
	 */
	public Set<BackEndLunKey> getBackendLunRefs() {
		return backendLunRefs;
	}

	public Boolean getCompactionSavingsEnabled() {
		return isCompactionSavingsEnabled;
	}

	public void setCompactionSavingsEnabled(Boolean compactionSavingsEnabled) {
		isCompactionSavingsEnabled = compactionSavingsEnabled;
	}

    public String getObjectStoreName() {
        return objectStoreName;
    }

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

	public void setObjectStoreMetadataSpace(Capacity metadataSpace) {
		this.objectStoreMetadataSpace = metadataSpace;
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

	/**
	 * Writes the parent's children first, then one DiskRefs block and one BackendLunRefs block.
	 * Each block is written only when its set is non-empty, and each entry goes on its own line,
	 * indented one tab deeper than the wrapper.
	 */
	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		super.marshallChildren(writer, tabs);
		
		if (!diskRefs.isEmpty()) {
			addTabulation(writer, tabs);
			writer.append("<DiskRefs >");
			writer.append(lineSeperator);
			for (DiskKey key: diskRefs) {
				addTabulation(writer, tabs+1);
				writer.append("<").append("DiskRef").append(' ');
				// Only the disk id goes out, escaped for attribute use; the other parts of the key
				// are not written.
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
			for (BackEndLunKey key: backendLunRefs) {
				addTabulation(writer, tabs+1);
				writer.append("<").append("BackendLunRef").append(' ');
				// Only the LUN name from the key is written, escaped the same way.
				writer.append("BackendLunName=\"").append(XmlUtils.escapeAttribute(key.getName())).append("\" ");
				writer.append("/>").append(lineSeperator);
			}
			addTabulation(writer, tabs);
			writer.append("</BackendLunRefs >");
			writer.append(lineSeperator);
		}
	}
	
	/**
	 * The parent's attributes come first; the pool's own attributes follow in a fixed order, and
	 * the capacity figures come last.
	 */
	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		super.marshallAttributes(writer);

		addAttribute(writer, "StoragePoolId", getStoragePoolId());
		addAttribute(writer, "Name", name);
		addAttribute(writer, "Type", type);
		addAttribute(writer, "Status", status);
		addAttribute(writer, "ThinProvisioningSupported", thinProvisioningSupported);
		// && binds tighter than ||, so this reads as (thinProvisioningSupported is TRUE) or
		// (includeInDwhCapacity is TRUE). For example, thin support TRUE with includeInDwhCapacity
		// FALSE still writes true, and when neither is TRUE the attribute is not written.
		if (thinProvisioningSupported != null && thinProvisioningSupported || Boolean.TRUE.equals(includeInDwhCapacity)) {
			addAttribute(writer, "IncludeInDwhCapacity", true);			
		}

		addAttribute(writer, "AutoTiering", autoTiering);
		addAttribute(writer, "UsesFlashPools", usesFlashPools);
		addAttribute(writer, "VendorTier", vendorTier);
		addAttribute(writer, "DedupeEnabled", dedupeEnabled);
		addAttribute(writer, "DedupeSavings", dedupeSavings);
		addAttribute(writer, "CompressionEnabled", compressionEnabled);
		addAttribute(writer, "CompressionSavings", compressionSavings);
		// Virtual is derived from the back-end LUN refs; RaidGroup is passed as the string "true"
		// or "false" instead of a Boolean.
		addAttribute(writer, "Virtual", isVirtual());
		addAttribute(writer, "RaidGroup", Boolean.toString(type == StoragePoolType.RAID_GROUP));

		// Each capacity goes through the overload that takes a unit, here MB_1024, which matches
		// the MB suffix of each attribute name.
		addAttribute(writer, "SnapshotUsedCapacityMB", getCapacity().getSnapshotUsed(), Unit.MB_1024);
		addAttribute(writer, "SnapshotAllocatedCapacityMB", getCapacity().getSnapshotAllocated(), Unit.MB_1024);
		addAttribute(writer, "DataUsedCapacityMB", getCapacity().getDataUsed(), Unit.MB_1024);
		addAttribute(writer, "DataAllocatedCapacityMB", getCapacity().getDataAllocated(), Unit.MB_1024);
		addAttribute(writer, "TotalUsedCapacityMB", getCapacity().getTotalUsed(), Unit.MB_1024);
		addAttribute(writer, "TotalAllocatedCapacityMB", getCapacity().getTotalAllocated(), Unit.MB_1024);
		addAttribute(writer, "OtherUsedCapacityMB", getCapacity().getOtherUsedCapacity(), Unit.MB_1024);
		addAttribute(writer, "OtherAllocatedCapacityMB", getCapacity().getOtherAllocatedCapacity(), Unit.MB_1024);
		// Calls the derived capacity, not the raw field, so the estimate or a null for virtual
		// pools is what gets written.
		addAttribute(writer, "PhysicalDiskCapacityMB", figureOutPhysicalDiskCapacity(), Unit.MB_1024);
		addAttribute(writer, "ReservedCapacityMB", getCapacity().getReservedCapacity(), Unit.MB_1024);
		// Formatted with the shared US formatter; for example, a ratio of 1.25 is written as
		// "1.25".
		addAttribute(writer, "RawToUsableRatio", usaLocalNumberFormat.format(getCapacity().getRawToUsableRatio()));
		addAttribute(writer, "Redundancy", getCapacity().getRedundancy());
		addAttribute(writer, "SoftLimitMB", getCapacity().getSoftLimit(), Unit.MB_1024);
	}

	/**
	 * Returns null only when the pool has no disk refs and is virtual. Otherwise it returns the
	 * stored physical disk capacity if present, or else total allocated bytes times the
	 * raw-to-usable ratio, truncated to a whole number of bytes. For example, 100 GiB allocated
	 * (107374182400 bytes) with a ratio of 1.5 gives 161061273600 bytes. A pool with neither disk
	 * nor LUN refs is not virtual, so it still falls through to the stored or estimated value.
	 */
	public Capacity figureOutPhysicalDiskCapacity() throws SchemaException {
		if (diskRefs.size() == 0 && isVirtual())
			return null;

		// Without a known physical capacity, estimate it from allocated capacity and the raw-to-usable ratio
		return getCapacity().getPhysicalDiskCapacity() != null? getCapacity().getPhysicalDiskCapacity() :
			Capacity.create(
				(long) (getCapacity().getTotalAllocated().value(Unit.BYTE) * getCapacity().getRawToUsableRatio()), 
				Unit.BYTE
			);
	}
}
