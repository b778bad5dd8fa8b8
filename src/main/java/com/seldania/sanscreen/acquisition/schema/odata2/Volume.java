/*
 * Models a volume that sits directly under a Storage and writes it out as an XML node. The
 * constructors hand the pool, qtree and DR flag to BaseVolume. The factory methods build maps,
 * masks and identifiers with this volume as their parent, and marshallChildren writes the maps,
 * masks and identifiers collections as grouped child nodes. marshallAttributes adds storage, DR
 * and capacity attributes after the base ones, reading sizes through the VolumeCapacity helper,
 * whose raw figure depends on the volume's pool and flags. Most other fields are plain holders
 * tagged @ExtendedAttribute, and the QoS ones are also exposed through QosPolicyClient.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class Volume extends BaseVolume<Storage> implements QosPolicyClient {

    /**
     * These four helpers are built with this as their owner by field initializers, which run only
     * after the BaseVolume constructor returns, so they are still null while super(...) executes.
     */
    protected final Maps maps = new Maps(this);
    protected final Masks masks = new Masks(this);
    protected final VolumeIdentifiers identifiers = new VolumeIdentifiers(this);
    protected final VolumeCapacity capacity = new VolumeCapacity(this);

    Volume(Storage parent, String name, StoragePool storagePool, Qtree qtree, boolean isDrPackageInstalled) throws SchemaException {
        // The storage is passed twice, as the XML parent and as the owning storage; VolumeMember
        // passes its meta-volume and that meta's parent instead.
        super(parent, parent, "Volume", name, storagePool, qtree, isDrPackageInstalled);
    }

    @Deprecated
    public Volume(Storage parent, String name, boolean isDrPackageInstalled) throws SchemaException {
        // Volumes built this way carry no storage pool and no qtree.
        super(parent, parent, "Volume", name, null, null, isDrPackageInstalled);
    }

    public VolumeMap createVolumeMap(String storagePortWWN, String protocolControler) throws SchemaException {
        return new VolumeMap(this, storagePortWWN, protocolControler);
    }

    /**
     * The VolumeMask constructor throws SchemaException when initiatorWWN is null or empty, so
     * that failure surfaces here.
     */
    public VolumeMask createVolumeMask(String storagePortWWN, String initiatorWWN, String protocolController) throws SchemaException {
        return new VolumeMask(this, storagePortWWN, initiatorWWN, protocolController);
    }

    public VolumeIdentifier createVolumeIdentifier(String name, String value) throws SchemaException {
        return new VolumeIdentifier(this, name, value);
    }

    @Override
    public Storage getStorage() {
        // A plain volume's parent is its storage, so no lookup is needed; VolumeMember reaches the
        // storage through its meta-volume.
        return getParent();
    }

    public Masks getMasks() {
        return masks;
    }

    public Maps getMaps() {
        return maps;
    }

    public VolumeIdentifiers getIdentifiers() {
        return identifiers;
    }

    public VolumeCapacity getCapacity() {
        return capacity;
    }

    public InternalVolume getInternalVolume() {
        // Needs a qtree set at construction; the internal volume is taken as the qtree's parent
        // node.
        return getQtree().getParent();
    }

    @ExtendedAttribute
    private Boolean isEncrypted;

    public Boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        isEncrypted = encrypted;
    }

    @ExtendedAttribute
    private String storageGroups;

    public String getStorageGroups() {
        return storageGroups;
    }

    public void setStorageGroups(String storageGroups) {
        this.storageGroups = storageGroups;
    }

    /**
     * Base attributes are written first, then the storage-specific ones in a fixed order.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

        super.marshallAttributes(writer);

        // Storage specific attributes
        addAttribute(writer, "Type", type);
        addAttribute(writer, "DiskType", diskType);
        addAttribute(writer, "DiskGroup", diskGroup);
        addAttribute(writer, "Virtual", virtual);
        addAttribute(writer, "ThinProvisioned", thinProvisioned);
        // The disk speed and disk size collections are each flattened into a single attribute
        // value.
        addAttribute(writer, "DiskSpeed", CollectionUtils.convertToCSV(diskSpeeds));
        addAttribute(writer, "DiskSize", CollectionUtils.convertToCSV(diskSizes));

        // The replica and snapshot attributes are emitted only when the DR flag given to the
        // constructor is set.
        if (isDrPackageInstalled()) {
            addAttribute(writer, "ReplicaSource", replicaSource);
            addAttribute(writer, "ReplicaTarget", replicaTarget);
            addAttribute(writer, "Snapshot", snapshot);
        }

        addAttribute(writer, "LastKnownAccessTime", lastKnownAccessTime);
        addAttribute(writer, "Mainframe", getMainframe());
        addAttribute(writer, "CapacityMB", getCapacity().getCapacity(), Capacity.Unit.MB_1024);
        // getRawCapacity returns an empty Capacity for a virtual volume or one marked as in an
        // external pool; otherwise, for a non-meta parent, it scales capacity by the pool's
        // raw-to-usable ratio, e.g. 1,073,741,824 bytes at ratio 2.0 gives 2,147,483,648 bytes,
        // written as 2048 MB. That path reads the stored capacity, so setCapacity must have been
        // called first.
        addAttribute(writer, "RawCapacityMB", getCapacity().getRawCapacity(), Capacity.Unit.MB_1024);
        // Reported as an empty Capacity when the volume is marked as in an external pool, whatever
        // value was set.
        addAttribute(writer, "UsedCapacityMB", getCapacity().getUsedCapacity(), Capacity.Unit.MB_1024);
        addAttribute(writer, "WrittenCapacityMB", getCapacity().getWrittenCapacity(), Capacity.Unit.MB_1024);
        addAttribute(writer, "Redundancy", getCapacity().getRedundancy());
    }

    /**
     * Children are written as three group nodes in this order: Maps, Masks, then
     * VolumeIdentifiers; reordering the calls changes the XML layout.
     */
    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {

        // Maps
        addAllChildrenUnderNode(writer, "Maps", maps.values(), tabs);

        // Masks
        addAllChildrenUnderNode(writer, "Masks", masks.values(), tabs);

        // Identifiers
        addAllChildrenUnderNode(writer, "VolumeIdentifiers", identifiers.values(), tabs);
    }

    /**
     * Setting ISCSI on a map or mask lowercases the WWNs held in its key; FC leaves them as given.
     */
    public enum MapMaskType { ISCSI, FC }

    // QOS Metadata
    @ExtendedAttribute
    private String qosPolicy;
    @ExtendedAttribute
    private String qosLimitRaw;
    /**
     * The "%.2f" specifier formats the value with two decimal places.
     */
    @ExtendedAttribute(formatSpecifier = "%.2f")
    private Double qosLimitIOPS;
    @ExtendedAttribute(formatSpecifier = "%.2f")
    private Double qosLimitMBPS;

    @ExtendedAttribute(formatSpecifier = "%.2f")
    private Double qosMinIOPS;
    @ExtendedAttribute(formatSpecifier = "%.2f")
    private Double qosBurstIOPS;

    @ExtendedAttribute
    private Boolean isCompressionEnabled;

    @ExtendedAttribute
    private String accountName;

    @ExtendedAttribute
    private String accountIdentifier;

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

    public Double getQosMinIOPS() {
        return qosMinIOPS;
    }

    public void setQosMinIOPS(Double qosMinIOPS) {
        this.qosMinIOPS = qosMinIOPS;
    }

    public Double getQosBurstIOPS() {
        return qosBurstIOPS;
    }

    public void setQosBurstIOPS(Double qosBurstIOPS) {
        this.qosBurstIOPS = qosBurstIOPS;
    }

    /**
     * Returns the same field as isEncrypted(), under a getter-style name.
     */
    public Boolean getEncrypted() {
        return isEncrypted;
    }

    public Boolean getCompressionEnabled() {
        return isCompressionEnabled;
    }

    public void setCompressionEnabled(Boolean compressionEnabled) {
        isCompressionEnabled = compressionEnabled;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }
}
