/*
 * Models a disk group within a Storage, keyed by its identifier together with the parent storage's
 * key. It holds descriptive strings, three capacities and a sorted, de-duplicated set of disk
 * types. It also keeps three sorted reference sets pointing at disks, backend LUNs and storage
 * pools. Callers fill these through the setters and through the live sets returned by the getters.
 * marshallAttributes then emits the scalar values plus derived ones (DiskGroupId, DiskType,
 * Virtual), and marshallChildren emits each non-empty reference set as a wrapper element with one
 * child per key.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.common.XmlUtils;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * DiskGroup schema element.
 * <p/>
 */
public class DiskGroup extends XMLNode<Storage> {
    // #specific

    private final DiskGroupKey key;
    /**
     * Display name; falls back to the identifier when no name is supplied.
     */
    private final String name;

    private String vendorDiskGroupType;

    /**
     * A TreeSet keeps the types sorted and unique, so adding "SSD", "HDD", "SSD" makes getDiskType
     * return "HDD,SSD".
     */
    private final Set<String> diskTypes = new TreeSet<>();

    private String status;

    private String redundancy;
    private String vendorTier;

    private Capacity capacity;
    private Capacity usedCapacity;
    private Capacity physicalDiskCapacity;

    /**
     * Set of Disk references.
     */
    private final SortedSet<Disk.DiskKey> diskRefs;

    /**
     * Both sets are ordered by the natural ordering of their keys, which fixes the order in which
     * references are marshalled.
     */
    private final SortedSet<BackEndLun.BackEndLunKey> backendLunRefs;
    private final SortedSet<StoragePool.StoragePoolKey> storagePoolRefs;

    // for formatting some numbers

    final static NumberFormat usaLocalNumberFormat;
    static {
        // US locale means "." as the decimal mark and "," for grouping; with at most five fraction
        // digits and rounding down, 1234.567891 formats as "1,234.56789".
        usaLocalNumberFormat = NumberFormat.getInstance(Locale.US);
        usaLocalNumberFormat.setMaximumFractionDigits(5);
        usaLocalNumberFormat.setRoundingMode(RoundingMode.DOWN);
    }

    // #foundation

    protected DiskGroup(Storage parent, String identifier, String name) throws SchemaException {
        super(parent, "DiskGroup");
        // Only the identifier is mandatory; a null name is accepted and replaced below.
        if (identifier == null) {
            throw new SchemaException(getNodeName() + " Type requires non-null identifier");
        }

        // Including the parent's storage key keeps equal identifiers on different storages
        // distinct.
        this.key = new DiskGroupKey(identifier, parent.getKey());
        this.name = name != null ? name : identifier;

        // #sets

        diskRefs = new TreeSet<Disk.DiskKey>();
        backendLunRefs = new TreeSet<BackEndLun.BackEndLunKey>();
        storagePoolRefs = new TreeSet<StoragePool.StoragePoolKey>();
    }

    // #common

    @Override
    public DiskGroupKey getKey() {
        return key;
    }

    // #specific

    public String getName() {
        return name;
    }

    public String getVendorDiskGroupType() {
        return vendorDiskGroupType;
    }

    public void setVendorDiskGroupType(String vendorDiskGroupType) {
        this.vendorDiskGroupType = vendorDiskGroupType;
    }

    public String getDiskType() {
        // An empty set yields null rather than an empty string.
        if (diskTypes.isEmpty()) {
            return null;
        }

        return StringUtils.join(diskTypes, ',');
    }

    public void addDiskType(String diskType) {
        // Null and empty types are ignored, so they never appear in the joined DiskType value.
        if (!StringUtils.isNotEmpty(diskType)) {
            return;
        }

        diskTypes.add(diskType);
    }

    public String getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(String redundancy) {
        this.redundancy = redundancy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVendorTier() {
        return vendorTier;
    }

    public void setVendorTier(String vendorTier) {
        this.vendorTier = vendorTier;
    }

    public String getDiskGroupId() {
        // Built from DiskGroupKey.toString as "<storageKey>:<identifier>". It uses the identifier,
        // not the display name, so identifier "dg1" gives "<storageKey>:dg1".
        return getKey().toString();
    }

    public boolean isVirtual() {
        // Derived, not stored: the group counts as virtual exactly when it has at least one
        // backend LUN reference.
        return backendLunRefs.size() > 0;
    }

    public Capacity getCapacity() {
        return capacity;
    }

    public void setCapacity(Capacity capacity) {
        this.capacity = capacity;
    }

    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(Capacity usedCapacity) {
        this.usedCapacity = usedCapacity;
    }

    public Capacity getPhysicalDiskCapacity() {
        return physicalDiskCapacity;
    }

    public void setPhysicalDiskCapacity(Capacity physicalDiskCapacity) {
        this.physicalDiskCapacity = physicalDiskCapacity;
    }

    /**
     * The getter returns the set itself, so callers record references by adding to it directly.
     */
    public Set<Disk.DiskKey> getDiskRefs() {
        return diskRefs;
    }

    public Set<BackEndLun.BackEndLunKey> getBackendLunRefs() {
        return backendLunRefs;
    }

    public SortedSet<StoragePool.StoragePoolKey> getStoragePoolRefs() {
        return storagePoolRefs;
    }

    // #marshalling

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Base-class children come first, then the reference blocks in a fixed order: disks,
        // backend LUNs, storage pools.
        super.marshallChildren(writer, tabs);

        // The wrapper element is written only when there is at least one reference, so empty sets
        // leave no trace in the output.
        if (!diskRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<DiskGroupDiskRefs >");
            writer.append(lineSeperator);

            for (Disk.DiskKey key : diskRefs) {
                // References are indented one level deeper than their wrapper element.
                addTabulation(writer, tabs + 1);

                writer.append("<").append("DiskGroupDiskRef").append(' ');
                // Disk references serialize only the disk key's id.
                writer.append("DiskId=\"").append(XmlUtils.escapeAttribute(key.getId())).append("\" ");
                writer.append("/>").append(lineSeperator);
            }

            addTabulation(writer, tabs);
            writer.append("</DiskGroupDiskRefs >");
            writer.append(lineSeperator);
        }

        if (!backendLunRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<DiskGroupBackendLunRefs >");
            writer.append(lineSeperator);

            for (BackEndLun.BackEndLunKey key : backendLunRefs) {
                addTabulation(writer, tabs + 1);

                writer.append("<").append("DiskGroupBackendLunRef").append(' ');
                // Backend LUN references serialize only the LUN key's name.
                writer.append("BackendLunName=\"").append(XmlUtils.escapeAttribute(key.getName())).append("\" ");
                writer.append("/>").append(lineSeperator);
            }

            addTabulation(writer, tabs);
            writer.append("</DiskGroupBackendLunRefs >");
            writer.append(lineSeperator);
        }

        if (!storagePoolRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<DiskGroupStoragePoolRefs >");
            writer.append(lineSeperator);

            for (StoragePool.StoragePoolKey key : storagePoolRefs) {
                addTabulation(writer, tabs + 1);

                writer.append("<").append("DiskGroupStoragePoolRef").append(' ');
                // Storage pool references serialize the key's whole string form instead of a
                // single field.
                writer.append("StoragePoolId=\"").append(XmlUtils.escapeAttribute(key.toString())).append("\" ");
                writer.append("/>").append(lineSeperator);
            }

            addTabulation(writer, tabs);
            writer.append("</DiskGroupStoragePoolRefs >");
            writer.append(lineSeperator);
        }
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);

        addAttribute(writer, "DiskGroupId", getDiskGroupId());
        addAttribute(writer, "Name", name);
        addAttribute(writer, "VendorDiskGroupType", vendorDiskGroupType);

        addAttribute(writer, "DiskType", getDiskType());
        addAttribute(writer, "Status", status);
        addAttribute(writer, "Redundancy", redundancy);
        // Virtual is computed at marshalling time from the current backend LUN references.
        addAttribute(writer, "Virtual", isVirtual());
        addAttribute(writer, "VendorTier", vendorTier);

        // All three capacities are written in the MB_1024 unit under attribute names ending in MB.
        addAttribute(writer, "CapacityMB", capacity, Capacity.Unit.MB_1024);
        addAttribute(writer, "PhysicalDiskCapacityMB", physicalDiskCapacity, Capacity.Unit.MB_1024);
        addAttribute(writer, "UsedCapacityMB", usedCapacity, Capacity.Unit.MB_1024);
    }

    // #keying

    public final static class DiskGroupKey implements Key<DiskGroupKey> {

        private final String name;
        private final Storage.StorageKey storageKey;

        public DiskGroupKey(String name, Storage.StorageKey storageKey) {
            this.name = name;
            this.storageKey = storageKey;
        }

        // #compare / equals

        @Override
        public int compareTo(DiskGroupKey o) {
            int i;

            // Ordering is by storage key first and then by identifier, so groups from the same
            // storage sort together by identifier.
            i = storageKey.compareTo(o.storageKey);
            if (0 != i) {
                return i;
            }

            i = name.compareTo(o.name);
            if (0 != i) {
                return i;
            }

            return 0;
        }

        @Override
        public String toString() {
            // This string is also the DiskGroupId written by marshallAttributes.
            return storageKey + ":" + name;
        }

        public String getName() {
            return name;
        }

        public Storage.StorageKey getStorageKey() {
            return storageKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DiskGroupKey)) {
                return false;
            }

            DiskGroupKey that = (DiskGroupKey) o;

            // Both fields are compared in a null-tolerant way, matching compareTo whenever the
            // fields are non-null.
            if (name != null ? !name.equals(that.name) : that.name != null) {
                return false;
            }
            if (storageKey != null ? !storageKey.equals(that.storageKey) : that.storageKey != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            // Combines both field hashes using the conventional multiplier 31, with null fields
            // contributing 0, which keeps it consistent with equals.
            result = 31 * result + (storageKey != null ? storageKey.hashCode() : 0);
            return result;
        }
    }
}
