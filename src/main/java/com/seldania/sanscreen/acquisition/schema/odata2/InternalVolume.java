/*
 * Models one internal volume of a Storage as an XML node and writes it out with its qtrees,
 * identifiers and capacity figures. Construction checks that the volume has an id, a type and a
 * storage pool belonging to the same Storage, and fixes the key to that id. Setters then fill
 * optional attributes, and the Qtrees and InternalVolumeIdentifiers maps take this volume as their
 * parent. When the node is marshalled, marshallAttributes writes the scalar and capacity
 * attributes and marshallChildren writes the qtrees and identifiers, refusing to go on unless at
 * least one qtree exists.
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

/**
 * An internal volume within a storage pool.
 */
public class InternalVolume extends XMLNode<Storage> implements QosPolicyClient {
    /**
     * NumberFormat instances are not safe to share between threads, so each thread builds its own
     * through createUsLocaleNumberFormat on its first get() and reuses it after that.
     */
    private static final ThreadLocal<NumberFormat> US_LOCALE_NUMBER_FORMAT = ThreadLocal.withInitial(InternalVolume::createUsLocaleNumberFormat);

    private final StoragePool storagePool;
    private final String type;
    private final InternalVolumeCapacity capacity;
    private final String name;
    private SpaceGuarantee spaceGuarantee;
    /**
     * The three boolean flags are primitives, so they always carry a value and are false until
     * set; the boxed fields below stay null until their setters run.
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
     * Created during field initialization with this volume as parent, so each volume owns its own
     * qtree and identifier maps from construction on; both references are final and only their
     * contents change.
     */
    private final Qtrees qtrees = new Qtrees(this);
    private final InternalVolumeIdentifiers identifiers = new InternalVolumeIdentifiers(this);
    /**
     * Holds only the internal volume id; getId and the InternalVolumeId attribute both read from
     * it, so the id cannot change after construction.
     */
    private final InternalVolumeKey key;
    private String protectionType = null;
    private Long lastKnownAccessTime;
    @ExtendedAttribute
    private String qosPolicy;
    @ExtendedAttribute
    private String qosLimitRaw;
    @ExtendedAttribute(formatSpecifier = "%.2f")
    private Double qosLimitIOPS;
    @ExtendedAttribute(formatSpecifier = "%.2f")
    private Double qosLimitMBPS;
    @ExtendedAttribute
    private String comment;
    /**
     * Indicates whether an internal volume is encrypted
     */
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
    @ExtendedAttribute
    private String groupId;

    InternalVolume(Storage parent, String internalVolumeId, StoragePool storagePool, String type) throws SchemaException {
        // Uses the id also as the name, so Name and InternalVolumeId are written with the same
        // value.
        this(parent, internalVolumeId, internalVolumeId, storagePool, type);
    }

    InternalVolume(Storage parent, String internalVolumeId, String name, StoragePool storagePool, String type) throws SchemaException {
        super(parent, "InternalVolume");

        // The id and type must be non-empty and the pool non-null; the separate name argument is
        // not checked here and may be null or empty. The null test has to come first because the
        // next check dereferences storagePool.
        if (storagePool == null || StringUtils.isEmpty(internalVolumeId) || StringUtils.isEmpty(type)) {
            throw new SchemaException("Internal Volume must have non-null storage pool, name and type");
        }
        // Rejects a pool from another Storage, so the StoragePoolId written later refers to a pool
        // under this volume's own Storage.
        if (!storagePool.getParent().equals(parent)) {
            throw new SchemaException("Internal Volume and Storage Pool have different parent Storage.");
        }
        this.storagePool = storagePool;
        this.type = type;
        // Every capacity figure starts null; callers fill them through getCapacity(), since this
        // reference is final.
        this.capacity = new InternalVolumeCapacity();
        this.key = new InternalVolumeKey(internalVolumeId);
        this.name = name;
    }

    @Override
    public final InternalVolumeKey getKey() {
        return key;
    }

    @Override
    protected boolean supportsGuidKeyVersioning() {
        return true;
    }

    public String getId() {
        return key.get();
    }

    public String getName() {
        return name;
    }

    public final Storage getStorage() {
        return getParent();
    }

    public final String getRedundency() {
        return null;
    }

    public final SpaceGuarantee getSpaceGuarantee() {
        return spaceGuarantee;
    }

    public final void setSpaceGuarantee(SpaceGuarantee spaceGuarantee) {
        this.spaceGuarantee = spaceGuarantee;
    }

    public final boolean isThinProvisioningSupported() {
        return thinProvisioningSupported;
    }

    public final void setThinProvisioningSupported(boolean thinProvisioningSupported) {
        this.thinProvisioningSupported = thinProvisioningSupported;
    }

    public boolean isDedupEnabled() {
        return isDedupEnabled;
    }

    public void setDedupEnabled(boolean dedupEnabled) {
        this.isDedupEnabled = dedupEnabled;
    }

    /**
     * Null until setDedupeSaving is called.
     */
    public Float getDedupeSaving() {
        return dedupeSaving;
    }

    /**
     * Takes a primitive float, so once a saving is set this setter cannot clear it back to null.
     */
    public void setDedupeSaving(float dedupeSaving) {
        this.dedupeSaving = dedupeSaving;
    }

    public Boolean isCompressionEnabled() {
        return this.compressionEnabled;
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

    public Long getLastSnapshotTime() {
        return lastSnapshotTime;
    }

    /**
     * Primitive parameter: the field becomes non-null on the first call, and this setter cannot
     * reset it to null.
     */
    public void setLastSnapshotTime(long lastSnapshotTime) {
        this.lastSnapshotTime = lastSnapshotTime;
    }

    public InternalVolumeCapacity getCapacity() {
        return capacity;
    }

    /**
     * Null until setSnapshotCount is called with a value.
     */
    public Long getSnapshotCount() {
        return snapshotCount;
    }

    public void setSnapshotCount(Long snapshotCount) {
        this.snapshotCount = snapshotCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCloneSourceName() {
        return cloneSourceName;
    }

    public void setCloneSourceName(String cloneSourceName) {
        this.cloneSourceName = cloneSourceName;
    }

    public final String getType() {
        return type;
    }

    public boolean isThinProvisioned() {
        return thinProvisioned;
    }

    public void setThinProvisioned(boolean thinProvisioned) {
        this.thinProvisioned = thinProvisioned;
    }

    public String getFlashPoolEligibility() {
        return flashPoolEligibility;
    }

    public void setFlashPoolEligibility(String flashPoolEligibility) {
        this.flashPoolEligibility = flashPoolEligibility;
    }

    public StoragePool getStoragePool() {
        return this.storagePool;
    }

    public String getVirtualStorage() {
        return virtualStorage;
    }

    public void setVirtualStorage(String virtualStorage) {
        this.virtualStorage = virtualStorage;
    }

    public Qtrees getQtrees() {
        return qtrees;
    }

    public Qtree createQtree(String name, Qtree.Type type) {
        // The guid joins the storage key's string form, the volume id and the qtree name with ':'
        // through KeyUtils; a storage key whose toString is S1, volume vol0 and name q1 give
        // S1:vol0:q1.
        final String guid = KeyUtils.concat(getParent().getKey(), getId(), name);
        return new Qtree(this, name, type, guid);
    }

    public Qtree createQtree(String name, Qtree.Type type, GuidSupplier guidKey) {
        // Lets the caller choose the guid; guidKey.get() is read once, when the qtree is created.
        return new Qtree(this, name, type, guidKey.get());
    }

    public void setLastKnownAccessTime(Long lastKnownAccessTime) {
        this.lastKnownAccessTime = lastKnownAccessTime;
    }

    public Long getLastKnownAccessTime() {
        return this.lastKnownAccessTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public InternalVolumeIdentifiers getIdentifiers() {
        return identifiers;
    }

    public void addIdentifier(String name, String value) throws SchemaException {
        // Builds the identifier with this volume as parent and stores it in the identifiers map,
        // which marshallChildren later writes.
        getIdentifiers().add(createIdentifier(name, value));
    }

    public InternalVolumeIdentifier createIdentifier(String name, String value) throws SchemaException {
        return new InternalVolumeIdentifier(this, name, value);
    }

    public Boolean getEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        isEncrypted = encrypted;
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Base-class children are written first; if the qtree check below fails, whatever they
        // wrote is already in the writer when the exception is thrown.
        super.marshallChildren(writer, tabs);

        // A volume with no qtrees cannot be written: callers must create at least one Qtree before
        // marshalling, or a SchemaException stops the write.
        if (qtrees.size() < 1) {
            throw new SchemaException("InternalVolume should have at least one Qtree defined");
        }
        // Qtrees always come before identifiers in the output.
        addAllChildrenUnderNode(writer, "Qtrees", qtrees.values(), tabs);
        addAllChildrenUnderNode(writer, "InternalVolumeIdentifiers", identifiers.values(), tabs);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // Base attributes come first, then this volume's own attributes in the fixed order below.
        super.marshallAttributes(writer);
        addAttribute(writer, "InternalVolumeId", getId());
        addAttribute(writer, "Name", name);
        addAttribute(writer, "StoragePoolId", storagePool.getStoragePoolId());
        addAttribute(writer, "Type", type);
        addAttribute(writer, "SpaceGuarantee", spaceGuarantee);
        addAttribute(writer, "ThinProvisioned", thinProvisioned);
        addAttribute(writer, "ThinProvisioningSupported", thinProvisioningSupported);
        addAttribute(writer, "DedupeEnabled", isDedupEnabled);
        addAttribute(writer, "CompressionEnabled", compressionEnabled);
        addAttribute(writer, "DedupeSavings", dedupeSaving);
        addAttribute(writer, "CompressionSavings", compressionSavings);
        addAttribute(writer, "LastSnapshotTime", lastSnapshotTime);
        addAttribute(writer, "SnapshotCount", snapshotCount);
        addAttribute(writer, "Status", status);
        addAttribute(writer, "CloneSourceName", cloneSourceName);
        addAttribute(writer, "VirtualStorage", virtualStorage);
        addAttribute(writer, "ProtectionType", protectionType);
        addAttribute(writer, "FlashPoolEligibility", flashPoolEligibility);
        addAttribute(writer, "LastKnownAccessTime", lastKnownAccessTime);
        addAttribute(writer, "UUID", uuid);
        // Each capacity figure is passed with Capacity.Unit.MB_1024, matching the MB suffix of the
        // attribute names, so values go out in 1024-based megabytes.
        addAttribute(writer, "SnapshotUsedCapacityMB", getCapacity().getSnapshotUsed(), Capacity.Unit.MB_1024);
        addAttribute(writer, "SnapshotAllocatedCapacityMB", getCapacity().getSnapshotAllocated(), Capacity.Unit.MB_1024);
        addAttribute(writer, "DataUsedCapacityMB", getCapacity().getDataUsed(), Capacity.Unit.MB_1024);
        addAttribute(writer, "DataAllocatedCapacityMB", getCapacity().getDataAllocated(), Capacity.Unit.MB_1024);
        addAttribute(writer, "TotalUsedCapacityMB", getCapacity().getTotalUsed(), Capacity.Unit.MB_1024);

        // Total used capacity as reported by the device
        addAttribute(writer, "TotalUsedCapacityMB_2", getCapacity().getTotalUsedCapacityFromDevice(), Capacity.Unit.MB_1024);
        addAttribute(writer, "TotalAllocatedCapacityMB", getCapacity().getTotalAllocated(), Capacity.Unit.MB_1024);
        addAttribute(writer, "OtherUsedCapacityMB", getCapacity().getOtherUsedCapacity(), Capacity.Unit.MB_1024);
        addAttribute(writer, "OtherAllocatedCapacityMB", getCapacity().getOtherAllocatedCapacity(), Capacity.Unit.MB_1024);
        addAttribute(writer, "TotalCloneSavedCapacityMB", getCapacity().getTotalCloneSavedCapacityMB(), Capacity.Unit.MB_1024);
        // The ratio comes from the storage pool, not the volume, and uses the US thread-local
        // format: 1.23456 becomes 1.2346 and 1234.5 becomes 1,234.5, whatever the JVM default
        // locale is.
        addAttribute(writer, "RawToUsableRatio", US_LOCALE_NUMBER_FORMAT.get().format(this.getStoragePool().getCapacity().getRawToUsableRatio()));
    }

    /**
     * @return String defining the protection type of the internal volume
     */
    public String getProtectionType() {
        return protectionType;
    }

    /**
     * @param protectionType String defining the protection type of the internal volume
     */
    public void setProtectionType(String protectionType) {
        this.protectionType = protectionType;
    }

    private static NumberFormat createUsLocaleNumberFormat() {
        // The US locale fixes '.' as the decimal separator and ',' for grouping; at most four
        // fraction digits are kept and trailing zeros are dropped, so 2.0 prints as 2.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(4);
        return nf;
    }

    public enum SpaceGuarantee {
        volume, file, none, partial
    }

    /**
     * Wraps only the volume id; this class adds no equality or ordering of its own, so both come
     * from GuidKey.
     */
    public final static class InternalVolumeKey extends GuidKey implements Serializable {
        private static final long serialVersionUID = 7171847796840912220L;

        /**
         * @deprecated The new key only contains the Internal Volume Id.
         * @param storageKey
         *            Storage key
         * @param internalVolumeId
         *            Internal volume Id
         */
        @Deprecated
        public InternalVolumeKey(Storage.StorageKey storageKey, String internalVolumeId) {
            // The storage key argument is ignored, so this constructor and the one-argument
            // constructor build identical keys for the same id.
            this(internalVolumeId);
        }

        public InternalVolumeKey(String internalVolumeId) {
            super(internalVolumeId);
        }

        public final String getInternalVolumeId() {
            // Returns the same value as get(), under a volume-specific name.
            return get();
        }
    }

    /**
     * QosPolicyClient accessors store values as given, with no validation; nothing ties the IOPS
     * and MBPS limits to qosLimitRaw.
     */
    @Override
    public String getQosPolicy() {
        return qosPolicy;
    }

    @Override
    public void setQosPolicy(String qosPolicy) {
        this.qosPolicy = qosPolicy;
    }

    @Override
    public String getQosLimitRaw() {
        return qosLimitRaw;
    }

    @Override
    public void setQosLimitRaw(String qosLimitRaw) {
        this.qosLimitRaw = qosLimitRaw;
    }

    @Override
    public Double getQosLimitIOPS() {
        return qosLimitIOPS;
    }

    @Override
    public void setQosLimitIOPS(Double qosLimitIOPS) {
        this.qosLimitIOPS = qosLimitIOPS;
    }

    @Override
    public Double getQosLimitMBPS() {
        return qosLimitMBPS;
    }

    @Override
    public void setQosLimitMBPS(Double qosLimitMBPS) {
        this.qosLimitMBPS = qosLimitMBPS;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public String getAdaptiveQosPolicy() {
        return adaptiveQosPolicy;
    }

    public void setAdaptiveQosPolicy(String adaptiveQosPolicy) {
        this.adaptiveQosPolicy = adaptiveQosPolicy;
    }

    public String getJunctionPath() {
        return junctionPath;
    }

    public void setJunctionPath(String junctionPath) {
        this.junctionPath = junctionPath;
    }

    public Capacity getObjectStoreUsedSpace() {
        return objectStoreUsedSpace;
    }

    public void setObjectStoreUsedSpace(Capacity objectStoreUsedSpace) {
        // Stored as passed, unlike the InternalVolumeCapacity setters, which route every value
        // through Capacity.create.
        this.objectStoreUsedSpace = objectStoreUsedSpace;
    }

    public String getObjectStoreTieringPolicy() {
        return objectStoreTieringPolicy;
    }

    public void setObjectStoreTieringPolicyy(String objectStoreTieringPolicy) {
        this.objectStoreTieringPolicy = objectStoreTieringPolicy;
    }

    public Integer getTieringMinimumCoolingDays() {
        return tieringMinimumCoolingDays;
    }

    public void setTieringMinimumCoolingDays(Integer tieringMinimumCoolingDays) {
        this.tieringMinimumCoolingDays = tieringMinimumCoolingDays;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
