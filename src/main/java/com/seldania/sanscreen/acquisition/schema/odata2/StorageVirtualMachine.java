package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a virtual server / Data Virtual Machine (vServer/DVM) residing within a (mostly virtual) storage.
 */
public class StorageVirtualMachine extends XMLNode<Storage> {

    /**
     * Orders by storage key first, then by uuid, so virtual machines of one storage sort together.
     * Equality and hash use the same two fields.
     */
    public static final class StorageVirtualMachineKey implements Key<StorageVirtualMachineKey>, Serializable {

        private static final long serialVersionUID = -5686786672021531251L;

        public StorageVirtualMachineKey(Storage.StorageKey storageKey, String uuid) {
            this.storageKey = storageKey;
            this.uuid = uuid;
        }

        @Override
        public int compareTo(StorageVirtualMachineKey o) {
            // compareTo needs both fields to be non-null, while equals and hashCode accept nulls
            // through Objects.
            int i = storageKey.compareTo(o.storageKey);
            if (i != 0) {
                return i;
            } else {
                return uuid.compareTo(o.uuid);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            StorageVirtualMachineKey that = (StorageVirtualMachineKey) o;
            return Objects.equals(storageKey, that.storageKey) && Objects.equals(uuid, that.uuid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(storageKey, uuid);
        }

        @Override
        public String toString() {
            // Storage key, a colon, then the uuid. For example, a storage key printing as S1 with
            // uuid u-7 gives "S1:u-7", which is written as the GuidKey attribute.
            return storageKey + ":" + uuid;
        }

        public final Storage.StorageKey storageKey;
        public final String uuid;
    }

    public final StorageVirtualMachineKey key;

    private final String name;
    private String type;
    private String comment;
    private String state;
    private String ipSpace;
    /**
     * TreeSets keep every collection sorted and free of duplicates, so the marshalled output comes
     * out in a stable order.
     */
    private final Set<String> allowedProtocols = new TreeSet<>();
    private Integer internalVolumeLimit;
    private Capacity totalAllocated;
    private Capacity totalUsed;
    private Float dedupeSavings;
    private Float compressionSavings;
    private final Set<StoragePool.StoragePoolKey> storagePoolKeys = new TreeSet<>();
    private final Set<InternalVolume.InternalVolumeKey> internalVolumeKeys = new TreeSet<>();
    private final Set<BaseVolume.VolumeKey> volumeKeys = new TreeSet<>();
    private final Set<Port.Key> portKeys = new TreeSet<>();

    /**
     * Initializes a new instance of StorageVirtualMachine class.
     *
     * @param parent the parent storage
     * @param uuid unique id, must be non-empty
     * @param name user-set name, must be non-empty
     * @throws SchemaException if uuid or name is empty
     */
    StorageVirtualMachine(Storage parent, String uuid, String name) throws SchemaException {
        super(parent, "StorageVirtualMachine");

        if (StringUtils.isEmpty(uuid))
            throw new SchemaException(getNodeName() + " must have non-empty uuid");

        if (StringUtils.isEmpty(name))
            throw new SchemaException(getNodeName() + " must have non-empty name");

        // The key joins the uuid to the parent's storage key, so the same uuid under two storages
        // gives two distinct keys.
        this.key = new StorageVirtualMachineKey(parent.getKey(), uuid);
        this.name = name;
    }

    /**
     * Gets the unique key of this element.
     *
     * @return the key
     */
    @Override
    public StorageVirtualMachineKey getKey() {
        return key;
    }

    /**
     * Gets the user-defined name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the DVM type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the DVM type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the user-defined comment.
     *
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Sets the user-defined comment.
     *
     * @param comment comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Gets the state.
     *
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the state.
     *
     * @param state state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Gets the IP space name.
     *
     * @return the IP space name
     */
    public String getIpSpace() {
        return ipSpace;
    }

    /**
     * Sets the IP space name.
     *
     * @param ipSpace IP space name
     */
    public void setIpSpace(String ipSpace) {
        this.ipSpace = ipSpace;
    }

    /**
     * Gets the total allocated capacity.
     */
    public Capacity getTotalAllocated() {
        return totalAllocated;
    }

    /**
     * Sets the total allocated capacity.
     */
    public void setTotalAllocated(Capacity totalAllocated) {
        this.totalAllocated = totalAllocated;
    }

    /**
     * Gets the total used capacity.
     */
    public Capacity getTotalUsed() {
        return totalUsed;
    }

    /**
     * Sets the total used capacity.
     */
    public void setTotalUsed(Capacity totalUsed) {
        this.totalUsed = totalUsed;
    }

    /**
     * Gets the available protocols.
     *
     * @return the available protocols
     */
    public Set<String> getAllowedProtocols() {
        // Returns the live set, not a copy; what is added through it is what gets marshalled as
        // Protocols.
        return allowedProtocols;
    }

    /**
     * Gets the limit on number of internal volumes
     *
     * @return the limit on number of internal volumes
     */
    public Integer getInternalVolumeLimit() {
        return internalVolumeLimit;
    }

    /**
     * Sets the limit on number of internal volumes.
     *
     * @param internalVolumeLimit the limit on number of internal volumes
     */
    public void setInternalVolumeLimit(Integer internalVolumeLimit) {
        this.internalVolumeLimit = internalVolumeLimit;
    }

    /**
     * Gets the savings when deduplication is used, in percent.
     *
     * @return the savings when deduplication is used, in percent
     */
    public Float getDedupeSavings() {
        return dedupeSavings;
    }

    /**
     * Sets the savings when deduplication is used, in percent.
     *
     * @param dedupeSavings the savings when deduplication is used, in percent
     */
    public void setDedupeSavings(Float dedupeSavings) {
        this.dedupeSavings = dedupeSavings;
    }

    /**
     * Gets the savings when compression is used, in percent.
     *
     * @return the savings when compression is used, in percent
     */
    public Float getCompressionSavings() {
        return compressionSavings;
    }

    /**
     * Sets the savings when compression is used, in percent.
     *
     * @param compressionSavings the savings when compression is used, in percent
     */
    public void setCompressionSavings(Float compressionSavings) {
        this.compressionSavings = compressionSavings;
    }

    /**
     * Gets the storage pools used by this DVM.
     *
     * @return the storage pool keys
     */
    public Set<StoragePool.StoragePoolKey> getStoragePoolKeys() {
        // The live key set is returned, so additions made through it appear in the StoragePool
        // refs.
        return storagePoolKeys;
    }

    /**
     * Gets the keys of internal volumes carved on this DVM.
     *
     * @return the keys
     */
    public Set<InternalVolume.InternalVolumeKey> getInternalVolumeKeys() {
        return internalVolumeKeys;
    }

    /**
     * Gets the keys of volumes (LUNs / fileshares) carved on this DVM.
     *
     * @return the keys
     */
    public Set<BaseVolume.VolumeKey> getVolumeKeys() {
        return volumeKeys;
    }

    /**
     * Gets the keys of ports (FC / iSCSI / NAS) associated with this DVM.
     *
     * @return the keys
     */
    public Set<Port.Key> getPortKeys() {
        return portKeys;
    }

    /**
     * GuidKey is the key's toString, and UUID repeats the uuid part of it. The optional values
     * further down are written only when set.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
        addAttribute(writer, "GuidKey", key);
        addAttribute(writer, "UUID", key.uuid);
        addAttribute(writer, "Name", name);
        addAttribute(writer, "Type", type);
        addAttribute(writer, "State", state);
        addAttribute(writer, "Comment", comment);
        addAttribute(writer, "IPSpace", ipSpace);
        addAttribute(writer, "InternalVolumeLimit", internalVolumeLimit);

        if (!allowedProtocols.isEmpty()) {
            // One comma-separated value in sorted order, e.g. {"nfs", "cifs"} becomes "cifs,nfs".
            addAttribute(writer, "Protocols", StringUtils.join(allowedProtocols, ','));
        }

        if (totalAllocated != null) {
            // Capacities are written in binary megabytes (MB_1024), e.g. 2 GiB is written as 2048.
            addAttribute(writer, "AllocatedCapacityMB", totalAllocated.value(Capacity.Unit.MB_1024));
        }

        if (totalUsed != null) {
            addAttribute(writer, "UsedCapacityMB", totalUsed.value(Capacity.Unit.MB_1024));
        }

        if (dedupeSavings != null) {
            // Locale.US keeps the decimal separator a dot whatever the default locale is, with
            // five decimals, e.g. 12.5 becomes "12.50000".
            addAttribute(writer, "DedupeSavings", String.format(Locale.US, "%.5f", dedupeSavings));
        }

        if (compressionSavings != null) {
            addAttribute(writer, "CompressionSavings", String.format(Locale.US, "%.5f", compressionSavings));
        }
    }

    /**
     * Refs are written as pools, then internal volumes, then volumes, then ports. Each group is
     * sorted by the string id written for it.
     */
    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        marshallStoragePoolKeys(writer, tabs);
        marshallInternalVolumeKeys(writer, tabs);
        marshallVolumeKeys(writer, tabs);
        marshallPortKeys(writer, tabs);
    }

    private void marshallStoragePoolKeys(Writer writer, int tabs) throws IOException {
        Set<String> storagePoolIds = new TreeSet<>();
        for (StoragePool.StoragePoolKey storagePoolKey : storagePoolKeys) {
            // Pool refs use the key's full string form; keys with the same string form are written
            // only once.
            storagePoolIds.add(storagePoolKey.toString());
        }

        marshallKeys(writer, tabs, storagePoolIds, "StorageVirtualMachineStoragePoolRef", "StoragePoolId");
    }

    private void marshallInternalVolumeKeys(Writer writer, int tabs) throws IOException {
        Set<String> ivVolumeIds = new TreeSet<>();
        for (InternalVolume.InternalVolumeKey internalVolumeKey : internalVolumeKeys) {
            // Only the internal volume id is written, not the whole key.
            ivVolumeIds.add(internalVolumeKey.getInternalVolumeId());
        }

        marshallKeys(writer, tabs, ivVolumeIds, "StorageVirtualMachineInternalVolumeRef", "InternalVolumeId");
    }

    private void marshallVolumeKeys(Writer writer, int tabs) throws IOException {
        Set<String> volumeIds = new TreeSet<>();
        for (BaseVolume.VolumeKey volumeKey : volumeKeys) {
            // Only the volume name is written, so two keys with the same name produce a single
            // ref.
            volumeIds.add(volumeKey.getName());
        }

        marshallKeys(writer, tabs, volumeIds, "StorageVirtualMachineVolumeRef", "VolumeName");
    }

    private void marshallPortKeys(Writer writer, int tabs) throws IOException {
        Set<String> portIds = new TreeSet<>();
        for (Port.Key portKey : portKeys) {
            portIds.add(portKey.toString());
        }

        marshallKeys(writer, tabs, portIds, "StorageVirtualMachinePortRef", "PortWWN");
    }
}
