/*
 * Shared base for volume-like XML nodes: it holds a volume's descriptive attributes, its disk size
 * and speed sets, and links to its storage pool and qtree. The key comes from the storage passed
 * to the constructor, not from the node's parent, so a volume nested under another node is still
 * identified by storage and name. Subclasses supply getStorage. marshallAttributes writes the
 * common attributes and, except for MetaVolume, requires a storage pool reachable either directly
 * or through the qtree.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class BaseVolume<P extends XMLNode> extends XMLNode<P> {
    
    protected final String name;
    protected String label = null;
    protected String type = null;
    protected Boolean replicaSource = null;
    protected Boolean replicaTarget = null;
    protected Boolean snapshot = null;
    protected String diskType = null;
    protected String diskGroup = null;
    /**
     * Starts as false rather than null, unlike the other Boolean flags, so isThinProvisioned
     * returns false until it is set; it can still be set to null.
     */
    protected Boolean thinProvisioned = false;
    protected Boolean virtual = null;
    private Boolean autoTiering = null;
    private AutoTierPolicy.AutoTierPolicyKey autoTierPolicyKey = null;
    /**
     * These are TreeSets, so sizes and speeds are unique and iterate in ascending order; the
     * getters return the sets themselves, so callers fill them in place.
     */
    protected final SortedSet<Integer> diskSizes;
    protected final SortedSet<Integer> diskSpeeds;
    protected final boolean drPackageInstalled;
    protected StoragePool storagePool;
    /**
     * Built once from the storage key and the name; no setter changes it afterwards.
     */
    protected final VolumeKey key;
    protected Qtree qtree;
    protected Long lastKnownAccessTime = null;
    protected String virtualStorage = null;
    protected String head;
    protected String protectionType;
    private String uuid;
    protected Boolean mainframe;

    /**
     * The name must be non-empty. The storage argument supplies the key, while parent only places
     * the node in the tree. storagePool and qtree may be null here, but marshalling needs one of
     * them to lead to a pool.
     */
    protected BaseVolume(P parent, Storage storage, String nodeName, String name, StoragePool storagePool, Qtree qtree,
                         boolean drPackageInstalled) 
            throws SchemaException {
        super(parent, nodeName);
        this.drPackageInstalled = drPackageInstalled;
        if (name == null || name.length() == 0) {
            throw new SchemaException(getNodeName() + " Type requires non-null name");
        }
        this.name = name;
        this.diskSizes = new TreeSet<Integer>();
        this.diskSpeeds = new TreeSet<Integer>();
        this.key = new VolumeKey(storage.getKey(), name);
        this.storagePool = storagePool;
        this.qtree = qtree;
    }

    public void setMainframe(Boolean mainframe) {
        this.mainframe = mainframe;
    }

    public Boolean getMainframe() {
        return mainframe;
    }

    @Override
    public final VolumeKey getKey() {
        return key;
    }

    public abstract Storage getStorage();

    public final String getDiskGroup() {
        return diskGroup;
    }

    public Boolean isThinProvisioned() {
        return thinProvisioned;
    }

    public void setThinProvisioned(Boolean thinProvisioned) {
        this.thinProvisioned = thinProvisioned;
    }

    public final void setDiskGroup(String diskGroup) {
        this.diskGroup = diskGroup;
    }

    public final boolean isDrPackageInstalled() {
        return drPackageInstalled;
    }

    public String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getName() {
        return name;
    }

    /**
     * A null flag reads as false; the setter takes a primitive, so once the flag is set it is
     * never null again.
     */
    public final boolean isReplicaSource() {
        return replicaSource != null && replicaSource;
    }

    public final void setReplicaSource(boolean replicaSource) {
        this.replicaSource = replicaSource;
    }

    public final boolean isReplicaTarget() {
        return replicaTarget != null && replicaTarget;
    }

    public final void setReplicaTarget(boolean replicaTarget) {
        this.replicaTarget = replicaTarget;
    }

    /**
     * Declared as Boolean but computed from a boolean expression, so it never returns null, even
     * when snapshot is unset.
     */
    public final Boolean isSnapshot() {
        return snapshot != null && snapshot;
    }

    public final void setSnapshot(Boolean snapshot) {
        this.snapshot = snapshot;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public Long getLastKnownAccessTime() {
        return lastKnownAccessTime;
    }

    public void setLastKnownAccessTime(Long lastKnownAccessTime) {
        this.lastKnownAccessTime = lastKnownAccessTime;
    }

    public String getVirtualStorage() {
        return virtualStorage;
    }

    public void setVirtualStorage(String virtualStorage) {
        this.virtualStorage = virtualStorage;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public final String getDiskType() {
        return diskType;
    }

    public final void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public String getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(String protectionType) {
        this.protectionType = protectionType;
    }

    public final SortedSet<Integer> getDiskSizes() {
        return diskSizes;
    }

    public final SortedSet<Integer> getDiskSpeeds() {
        return diskSpeeds;
    }

    public final boolean isVirtual() {
        return virtual != null && virtual;
    }

    /**
     * Unlike isVirtual and isReplicaSource, this returns the raw wrapper, so null means the value
     * was never set; marshallAttributes passes it to addAttribute unchanged.
     */
    public Boolean getAutoTiering() {
        return autoTiering;
    }

    public void setAutoTiering(Boolean autoTiering) {
        this.autoTiering = autoTiering;
    }

    public AutoTierPolicy.AutoTierPolicyKey getAutoTierPolicyKey() {
        return autoTierPolicyKey;
    }

    public void setAutoTierPolicyKey(AutoTierPolicy.AutoTierPolicyKey autoTierPolicyKey) {
        this.autoTierPolicyKey = autoTierPolicyKey;
    }

    public Qtree getQtree() {
        return qtree;
    }

    public final void setVirtual(Boolean virtual) {
        this.virtual = virtual;
    }

    public StoragePool getStoragePool() {
        return storagePool;
    }

    /**
     * Prefers the volume's own pool and otherwise asks the qtree; with both null this throws
     * NullPointerException, so callers need at least one of them set.
     */
    public StoragePool getUnderlyingStoragePool() {
        if (storagePool != null) {
            return storagePool;
        } else {
            return qtree.getStoragePool();
        }
    }

    public void setStoragePool(StoragePool storagePool) {
        this.storagePool = storagePool;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "Name", getName());
        addAttribute(writer, "Label", getLabel());
        addAttribute(writer, "VirtualStorage", virtualStorage);
        addAttribute(writer, "Head", head);
        addAttribute(writer, "ProtectionType", protectionType);
        // MetaVolume skips the pool attribute; every other volume reaches getStoragePoolId through
        // getUnderlyingStoragePool and so needs a pool or a qtree.
        if (!(this instanceof MetaVolume)) {
            addAttribute(writer, "StoragePoolId", getUnderlyingStoragePool().getStoragePoolId());
        }

        if (qtree != null) {
            // The qtree is written as its key object, while the auto-tier policy is written only
            // by its id, leaving the storage part implicit.
            addAttribute(writer, "QtreeId", qtree.getKey());
        }
        addAttribute(writer, "AutoTiering", autoTiering);
        if (autoTierPolicyKey != null) {
            addAttribute(writer, "AutoTierPolicyIdentifier", autoTierPolicyKey.getId());
        }
        addAttribute(writer, "UUID", uuid);
    }

    /**
     * Identity of a volume across the model is the storage key plus the name. It is Serializable
     * with a fixed serialVersionUID, so serialized keys stay compatible while the fields are
     * unchanged.
     */
    public final static class VolumeKey implements Key<VolumeKey>, Serializable {

        private static final long serialVersionUID = -8038226093829756595L;

        private final Storage.StorageKey storageKey;
        private final String name;

        public VolumeKey(Storage.StorageKey storageKey, String name) {
            this.storageKey = storageKey;
            this.name = name;
        }

        /**
         * Compares the storage key first, then the name by String.compareTo; both parts must be
         * non-null, whereas equals handles nulls.
         */
        @Override
        public final int compareTo(VolumeKey o) {
            int i = getStorageKey().compareTo(o.getStorageKey());
            if (i != 0) {
                return i;
            }
            return getName().compareTo(o.getName());
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VolumeKey volumeKey = (VolumeKey) o;

            if (name != null ? !name.equals(volumeKey.name) : volumeKey.name != null) return false;
            if (storageKey != null ? !storageKey.equals(volumeKey.storageKey) : volumeKey.storageKey != null)
                return false;

            return true;
        }

        /**
         * Mixes storage hash s and name hash n as 29*s + n, with nulls counted as 0; the factor
         * and field order differ from BackEndLunKey, which uses 31 and puts the name first.
         */
        @Override
        public final int hashCode() {
            int result = storageKey != null ? storageKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return storageKey.toString() + ":" + getName();
        }

        public final String getName() {
            return name;
        }

        public final Storage.StorageKey getStorageKey() {
            return storageKey;
        }
    }
}
