/*
 * Models one internal volume of a storage system as an XML element whose parent is a Storage. The
 * volume must draw from a StoragePool of that same Storage. Its identity is a GUID-style key built
 * from the volume ID alone, and the node opts into the base class's key versioning. Setters fill
 * many optional attributes, and boxed fields stay null until set; the capacity object, qtrees and
 * identifiers are created per volume and filled by callers. Marshalling writes the attributes,
 * including capacities and the pool's raw-to-usable ratio, then the qtree and identifier children,
 * and fails when there is no qtree.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.ExtendedCapacityAsTimeSeries;
import com.seldania.sanscreen.acquisition.schema.GuidSupplier;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class InternalVolume extends XMLNode<Storage> implements QosPolicyClient
{
    /**
     * NumberFormat instances are not thread-safe, so each thread lazily gets its own copy from
     * createUsLocaleNumberFormat the first time it calls get().
     */
    private static final ThreadLocal<NumberFormat> US_LOCALE_NUMBER_FORMAT = ThreadLocal.withInitial(InternalVolume::createUsLocaleNumberFormat);
    public enum SpaceGuarantee
    {
        volume,
        file,
        none,
        partial
    }

    private final StoragePool storagePool;
    private final String type;

    private final InternalVolumeCapacity capacity;
    private final String name;
    private SpaceGuarantee spaceGuarantee;

    /**
     * Primitive flags default to false and are always written. The boxed fields below start as
     * null, meaning the value was never reported.
     */
    private boolean thinProvisioned = false;
    private boolean thinProvisioningSupported = false;
    private boolean isDedupEnabled = false;
    private Boolean compressionEnabled;
    private Float dedupeSaving;
    private Float compressionSavings;
    private Long lastSnapshotTime;
    private Long snapshotCount;
    private String status;
    private String cloneSourceName;
    private String virtualStorage;
    private String uuid;
    private String flashPoolEligibility = null;
    /**
     * Field initializers run right after the superclass constructor and before the checks in the
     * constructor body. These containers therefore exist even for a volume whose construction then
     * throws.
     */
    private final Qtrees qtrees = new Qtrees(this);
    private final InternalVolumeIdentifiers identifiers = new InternalVolumeIdentifiers(this);

    private final InternalVolumeKey key;
    private String protectionType = null;
    private Long lastKnownAccessTime;

    /**
     * Fields marked ExtendedAttribute are not written by marshallAttributes in this class; the
     * annotation carries their output settings, such as a format pattern or a capacity unit.
     */
    @ExtendedAttribute
    private String qosPolicy;
    @ExtendedAttribute
    private String qosLimitRaw;
    /**
     * "%.2f" is a standard Java format pattern, which renders 1234.567 as "1234.57".
     */
    @ExtendedAttribute(formatSpecifier = "%.2f")
    private Double qosLimitIOPS;
    @ExtendedAttribute(formatSpecifier = "%.2f")
    private Double qosLimitMBPS;
    @ExtendedAttribute
    private String comment;
    @ExtendedAttribute
    private Boolean isEncrypted;

    @ExtendedAttribute
    private String groupName;
    @ExtendedAttribute
    private String adaptiveQosPolicy;
    @ExtendedAttribute
    private String junctionPath;

    @ExtendedAttribute(unit = Capacity.Unit.GB_1000)
    @ExtendedCapacityAsTimeSeries
    private Capacity objectStoreUsedSpace;
    @ExtendedAttribute
    private String objectStoreTieringPolicy;
    @ExtendedAttribute
    private Integer tieringMinimumCoolingDays;

    /**
     * Uses the ID as the display name too, so a volume created with ID "vol7" also has the name
     * "vol7".
     */
    InternalVolume(Storage parent, String internalVolumeId, StoragePool storagePool, String type) throws SchemaException
    {
        this(parent, internalVolumeId, internalVolumeId, storagePool, type);
    }

    InternalVolume(Storage parent, String internalVolumeId, String name, StoragePool storagePool, String type) throws SchemaException
    {
        super(parent, "InternalVolume");
        // Only the pool, ID and type are checked here; the name passed to this constructor may
        // still be null or empty.
        if (storagePool == null || StringUtils.isEmpty(internalVolumeId) || StringUtils.isEmpty(type))
        {
            throw new SchemaException("Internal Volume must have non-null storage pool, name and type");
        }
        else
        {
            // Requires the pool's parent to equal this volume's Storage, so a pool taken from
            // another Storage is rejected before any field is set.
            if (!storagePool.getParent().equals(parent))
            {
                throw new SchemaException("Internal Volume and Storage Pool have different parent Storage.");
            }
        }

        this.storagePool = storagePool;
        this.type = type;
        capacity = new InternalVolumeCapacity();
        key = new InternalVolumeKey(internalVolumeId);
        this.name = name;
    }

    @Override
    public final InternalVolumeKey getKey()
    {
        return key;
    }

    /**
     * Returns true to opt this node type into the base class's GUID key versioning.
     */
    @Override
    protected boolean supportsGuidKeyVersioning()
    {
        return true;
    }

    public String getId()
    {
        return key.get();
    }

    public String getName()
    {
        return name;
    }

    public final Storage getStorage()
    {
        return getParent();
    }

    public final String getRedundency()
    {
        return null;
    }

    public final SpaceGuarantee getSpaceGuarantee()
    {
        return spaceGuarantee;
    }

    public final void setSpaceGuarantee(SpaceGuarantee spaceGuarantee)
    {
        this.spaceGuarantee = spaceGuarantee;
    }

    public final boolean isThinProvisioningSupported()
    {
        return thinProvisioningSupported;
    }

    public final void setThinProvisioningSupported(boolean thinProvisioningSupported)
    {
        this.thinProvisioningSupported = thinProvisioningSupported;
    }

    public boolean isDedupEnabled()
    {
        return isDedupEnabled;
    }

    public void setDedupEnabled(boolean dedupEnabled)
    {
        isDedupEnabled = dedupEnabled;
    }

    public Float getDedupeSaving()
    {
        return dedupeSaving;
    }

    /**
     * Takes a primitive float, so once set, the savings value can never go back to null.
     */
    public void setDedupeSaving(float dedupeSaving)
    {
        this.dedupeSaving = dedupeSaving;
    }

    public Boolean isCompressionEnabled()
    {
        return compressionEnabled;
    }

    public void setCompressionEnabled(Boolean compressionEnabled)
    {
        this.compressionEnabled = compressionEnabled;
    }

    public Float getCompressionSavings()
    {
        return compressionSavings;
    }

    public void setCompressionSavings(Float compressionSavings)
    {
        this.compressionSavings = compressionSavings;
    }

    public Long getLastSnapshotTime()
    {
        return this.lastSnapshotTime;
    }

    /**
     * Also takes a primitive, so after one call the time cannot be cleared to null.
     */
    public void setLastSnapshotTime(long lastSnapshotTime)
    {
        this.lastSnapshotTime = lastSnapshotTime;
    }

    public InternalVolumeCapacity getCapacity()
    {
        return capacity;
    }

    public Long getSnapshotCount()
    {
        return this.snapshotCount;
    }

    public void setSnapshotCount(Long snapshotCount)
    {
        this.snapshotCount = snapshotCount;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getCloneSourceName()
    {
        return cloneSourceName;
    }

    public void setCloneSourceName(String cloneSourceName)
    {
        this.cloneSourceName = cloneSourceName;
    }

    public final String getType()
    {
        return type;
    }

    public boolean isThinProvisioned()
    {
        return thinProvisioned;
    }

    public void setThinProvisioned(boolean thinProvisioned)
    {
        this.thinProvisioned = thinProvisioned;
    }

    public String getFlashPoolEligibility()
    {
        return flashPoolEligibility;
    }

    public void setFlashPoolEligibility(String flashPoolEligibility)
    {
        this.flashPoolEligibility = flashPoolEligibility;
    }

    public StoragePool getStoragePool()
    {
        return storagePool;
    }

    public String getVirtualStorage()
    {
        return virtualStorage;
    }

    public void setVirtualStorage(String virtualStorage)
    {
        this.virtualStorage = virtualStorage;
    }

    public Qtrees getQtrees()
    {
        return qtrees;
    }

    /**
     * The GUID is built from the parent Storage key, this volume's ID and the qtree name, so
     * qtrees with the same name in different volumes get different inputs.
     */
    public Qtree createQtree(String name, Qtree.Type type)
    {
        final String guid = KeyUtils.concat(getParent().getKey(), getId(), name);
        return new Qtree(this, name, type, guid);
    }

    /**
     * The supplier is asked for a value once per call, and its result becomes the qtree's GUID in
     * place of the derived one.
     */
    public Qtree createQtree(String name, Qtree.Type type, GuidSupplier guidKey)
    {
        return new Qtree(this, name, type, guidKey.get());
    }

    public void setLastKnownAccessTime(Long lastKnownAccessTime)
    {
        this.lastKnownAccessTime = lastKnownAccessTime;
    }

    public Long getLastKnownAccessTime()
    {
        return this.lastKnownAccessTime;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public InternalVolumeIdentifiers getIdentifiers()
    {
        return identifiers;
    }

    /**
     * Builds the identifier with this volume as parent, then adds it to the identifiers
     * collection. createIdentifier returns the new identifier and leaves adding it to the caller.
     */
    public void addIdentifier(String name, String value) throws SchemaException
    {
        getIdentifiers().add(createIdentifier(name, value));
    }

    public InternalVolumeIdentifier createIdentifier(String name, String value) throws SchemaException
    {
        return new InternalVolumeIdentifier(this, name, value);
    }

    /**
     * Boxed Boolean, so null stands for an unknown encryption state, kept apart from false.
     */
    public Boolean getEncrypted()
    {
        return isEncrypted;
    }

    public void setEncrypted(Boolean encrypted)
    {
        isEncrypted = encrypted;
    }

    @Override
    protected void marshallChildren(Writer w, int numTabs) throws IOException, SchemaException
    {
        super.marshallChildren(w, numTabs);

        // This check follows super.marshallChildren, so whatever the base class wrote is already
        // in w when a volume without qtrees throws.
        if (qtrees.size() < 1)
        {
            throw new SchemaException("InternalVolume should have at least one Qtree defined");
        }

        // Qtrees are written before identifiers, each group under its own wrapper element.
        addAllChildrenUnderNode(w, "Qtrees", qtrees.values(), numTabs);
        addAllChildrenUnderNode(w, "InternalVolumeIdentifiers", identifiers.values(), numTabs);
    }

    @Override
    protected void marshallAttributes(Writer w) throws IOException, SchemaException
    {
        super.marshallAttributes(w);
        addAttribute(w, "InternalVolumeId", getId());
        addAttribute(w, "Name", name);
        addAttribute(w, "StoragePoolId", storagePool.getStoragePoolId());
        addAttribute(w, "Type", type);
        addAttribute(w, "SpaceGuarantee", spaceGuarantee);
        addAttribute(w, "ThinProvisioned", thinProvisioned);
        addAttribute(w, "ThinProvisioningSupported", thinProvisioningSupported);
        addAttribute(w, "DedupeEnabled", isDedupEnabled);
        addAttribute(w, "CompressionEnabled", compressionEnabled);
        addAttribute(w, "DedupeSavings", dedupeSaving);
        addAttribute(w, "CompressionSavings", compressionSavings);
        addAttribute(w, "LastSnapshotTime", lastSnapshotTime);
        addAttribute(w, "SnapshotCount", snapshotCount);
        addAttribute(w, "Status", status);
        addAttribute(w, "CloneSourceName", cloneSourceName);
        addAttribute(w, "VirtualStorage", virtualStorage);
        addAttribute(w, "ProtectionType", protectionType);
        addAttribute(w, "FlashPoolEligibility", flashPoolEligibility);
        addAttribute(w, "LastKnownAccessTime", lastKnownAccessTime);
        addAttribute(w, "UUID", uuid);
        // Capacities are converted to MB_1024 units on output, matching the MB suffix on each
        // attribute name. TotalUsedCapacityMB_2 carries the device-reported total next to the
        // getTotalUsed value.
        addAttribute(w, "SnapshotUsedCapacityMB", getCapacity().getSnapshotUsed(), Capacity.Unit.MB_1024);
        addAttribute(w, "SnapshotAllocatedCapacityMB", getCapacity().getSnapshotAllocated(), Capacity.Unit.MB_1024);
        addAttribute(w, "DataUsedCapacityMB", getCapacity().getDataUsed(), Capacity.Unit.MB_1024);
        addAttribute(w, "DataAllocatedCapacityMB", getCapacity().getDataAllocated(), Capacity.Unit.MB_1024);
        addAttribute(w, "TotalUsedCapacityMB", getCapacity().getTotalUsed(), Capacity.Unit.MB_1024);
        addAttribute(w, "TotalUsedCapacityMB_2", getCapacity().getTotalUsedCapacityFromDevice(), Capacity.Unit.MB_1024);
        addAttribute(w, "TotalAllocatedCapacityMB", getCapacity().getTotalAllocated(), Capacity.Unit.MB_1024);
        addAttribute(w, "OtherUsedCapacityMB", getCapacity().getOtherUsedCapacity(), Capacity.Unit.MB_1024);
        addAttribute(w, "OtherAllocatedCapacityMB", getCapacity().getOtherAllocatedCapacity(), Capacity.Unit.MB_1024);
        addAttribute(w, "TotalCloneSavedCapacityMB", getCapacity().getTotalCloneSavedCapacityMB(), Capacity.Unit.MB_1024);
        // The ratio comes from the storage pool's capacity, not from this volume. It is formatted
        // with the per-thread US format, so the text does not depend on the default locale.
        addAttribute(w, "RawToUsableRatio", US_LOCALE_NUMBER_FORMAT.get().format(getStoragePool().getCapacity().getRawToUsableRatio()));
    }

    public String getProtectionType()
    {
        return protectionType;
    }

    public void setProtectionType(String protectionType)
    {
        this.protectionType = protectionType;
    }

    /**
     * The US locale fixes '.' as the decimal point and ',' for grouping, and up to four fraction
     * digits are kept without trailing zeros. For example, 1.234567 becomes "1.2346", 2.0 becomes
     * "2", and 1234.5 becomes "1,234.5".
     */
    private static NumberFormat  createUsLocaleNumberFormat()
    {
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(4);
        return nf;
    }

    public static final class InternalVolumeKey extends GuidKey implements Serializable
    {
        private static final long serialVersionUID = 7171847796840912220L;

        /**
         * The storage key is discarded, so this builds the same key as the one-argument
         * constructor, from the ID alone.
         */
        @Deprecated
        public InternalVolumeKey(Storage.StorageKey storageKey, String internalVolumeId)
        {
            this(internalVolumeId);
        }

        public InternalVolumeKey(String internalVolumeId)
        {
            super(internalVolumeId);
        }

        public final String getInternalVolumeId()
        {
            return get();
        }
    }

    /**
     * These QosPolicyClient accessors only store and return values; nothing here relates the raw
     * limit string to the IOPS or MBPS values.
     */
    @Override
    public String getQosPolicy()
    {
        return qosPolicy;
    }

    @Override
    public void setQosPolicy(String qosPolicy)
    {
        this.qosPolicy = qosPolicy;
    }

    @Override
    public String getQosLimitRaw()
    {
        return qosLimitRaw;
    }

    @Override
    public void setQosLimitRaw(String qosLimitRaw)
    {
       this.qosLimitRaw = qosLimitRaw;
    }

    @Override
    public Double getQosLimitIOPS()
    {
        return qosLimitIOPS;
    }

    @Override
    public void setQosLimitIOPS(Double qosLimitIOPS)
    {
        this.qosLimitIOPS = qosLimitIOPS;
    }

    @Override
    public Double getQosLimitMBPS()
    {
        return qosLimitMBPS;
    }

    @Override
    public void setQosLimitMBPS(Double qosLimitMBPS)
    {
        this.qosLimitMBPS = qosLimitMBPS;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public String getAdaptiveQosPolicy()
    {
        return adaptiveQosPolicy;
    }

    public void setAdaptiveQosPolicy(String adaptiveQosPolicy)
    {
        this.adaptiveQosPolicy = adaptiveQosPolicy;
    }

    public String getJunctionPath()
    {
        return junctionPath;
    }

    public void setJunctionPath(String junctionPath)
    {
        this.junctionPath = junctionPath;
    }

    public Capacity getObjectStoreUsedSpace()
    {
        return objectStoreUsedSpace;
    }

    public void setObjectStoreUsedSpace(Capacity objectStoreUsedSpace)
    {
        this.objectStoreUsedSpace = objectStoreUsedSpace;
    }

    public String getObjectStoreTieringPolicy()
    {
        return objectStoreTieringPolicy;
    }

    public void setObjectStoreTieringPolicyy(String objectStoreTieringPolicy)
    {
        this.objectStoreTieringPolicy = objectStoreTieringPolicy;
    }

    /**
     * Integer rather than int, so null means no cooling period was set.
     */
    public Integer getTieringMinimumCoolingDays()
    {
        return tieringMinimumCoolingDays;
    }

    public void setTieringMinimumCoolingDays(Integer tieringMinimumCoolingDays)
    {
        this.tieringMinimumCoolingDays = tieringMinimumCoolingDays;
    }

}
