/*
 * Models one storage resource pool of a SymmetrixInstance as an XML node. The constructor builds
 * the pool's key from the parent instance's key and the pool name, and creates empty capacity
 * holders and an empty disk-group collection. Callers then fill in capacities and optional
 * settings, and register disk groups through createAndAddDiskGroupInfo. The overridden
 * marshallAttributes and marshallChildren write the pool's values as attributes and its disk
 * groups under a DiskGroupInfos child. The nested SymKey supplies the equality, hashing and
 * ordering that identify a pool.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixStorageResourcePool extends XMLNode<SymmetrixInstance> {

    private final String name;
    private final SymKey key;
    private final Capacity totalCapacity;
    private final Capacity usedCapacity;
    private final Capacity rawCapacity;
    private final SymmetrixDiskGroupInfos diskGroupInfos;
    /**
     * The constructor does not set defaultSrp, reservedCapacity, compressionRatio or blendedRatio,
     * so they stay null until their setters are called. They are still passed to addAttribute
     * during marshalling.
     */
    private String defaultSrp;
    private final Capacity dataCapacity;
    private final Capacity otherUsedCapacity;
    /**
     * Unlike the other capacities, this one is not created in the constructor and can be replaced
     * wholesale through setReservedCapacity.
     */
    private Capacity reservedCapacity;
    private boolean compressionEnabled = false;
    private String compressionRatio;
    private String blendedRatio;



    public SymmetrixStorageResourcePool(
        final SymmetrixInstance symmetrixInstance, 
        final String longName) {

        super(symmetrixInstance, "StorageResourcePool");

        this.name = longName;
        // The key is fixed at construction from the parent's key and the name. The parent must be
        // non-null, because its getKey is called here.
        this.key=  new SymKey(symmetrixInstance.getKey(), this.name);

        // The capacity fields are final, and their getters hand out these same objects, so callers
        // see one shared instance per capacity for the pool's lifetime.
        usedCapacity = Capacity.create();
        totalCapacity = Capacity.create();
        rawCapacity = Capacity.create();
        dataCapacity = Capacity.create();
        otherUsedCapacity = Capacity.create();

        // The disk-group collection is given this pool as its parent. marshallChildren writes its
        // values.
        diskGroupInfos = new SymmetrixDiskGroupInfos(this);
        
    }

    public String getName() {
        return this.name;
    }

    public Capacity getTotalCapacity() {
        return this.totalCapacity;
    }

    public Capacity getUsedCapacity() {
        return this.usedCapacity;
    }

    public Capacity getRawCapacity() {
        return this.rawCapacity;
    }

    public String getDefaultSrp() {
        return this.defaultSrp;
    }

    public void setDefaultSrp(final String defaultSrp) {
        this.defaultSrp = defaultSrp;
    }

    /**
     * Return the usable data capacity used by the SRP.
     */
    public Capacity getDataCapacity() {
        return this.dataCapacity;
    }

    /**
     * Return other capacity used by the SRP.  That is, the capacity that
     * is used, but not counted in DataCapacity.
     */
    public Capacity getOtherUsedCapacity() {
        return this.otherUsedCapacity;
    }

    public Capacity getReservedCapacity() {
        return this.reservedCapacity;
    }

    public void setReservedCapacity(Capacity reservedCapacity) {
        this.reservedCapacity = reservedCapacity;
    }
  
    /**
     * Divides raw bytes by total usable bytes in double precision, then narrows the result to
     * float. For example, 1200 raw bytes over 1000 total bytes gives 1.2. The result falls back to
     * 1 when either capacity is null or total is zero, which avoids a division by zero.
     */
    public float getRawToUsableRatio() {
        float rawToUsableRatio = 1F;
        if (this.totalCapacity != null && this.rawCapacity != null
                && this.totalCapacity.value(Capacity.Unit.BYTE) != 0L) {
            rawToUsableRatio = (float) ((double) this.rawCapacity.value(Capacity.Unit.BYTE)
                    / this.totalCapacity.value(Capacity.Unit.BYTE));
        }
        return rawToUsableRatio;
    }

    public boolean isCompressionEnabled() {
        return this.compressionEnabled;
    }

    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    public String getCompressionRatio() {
        return this.compressionRatio;
    }

    public void setCompressionRatio(String compressionRatio) {
        this.compressionRatio = compressionRatio;
    }

    public String getBlendedRatio() {
        return this.blendedRatio;
    }

    public void setBlendedRatio(String blendedRatio) {
        this.blendedRatio = blendedRatio;
    }

    @Override
    protected void marshallAttributes(Writer writer) 
            throws IOException, SchemaException {

        addAttribute(writer, "name", this.name);
        addAttribute(writer, "totalCapacity", this.totalCapacity);
        addAttribute(writer, "usedCapacity", this.usedCapacity);
        addAttribute(writer, "rawCapacity", this.rawCapacity);

        addAttribute(writer, "reservedCapacity", this.reservedCapacity);
        addAttribute(writer, "dataCapacity", this.dataCapacity);
        addAttribute(writer, "otherUsedCapacity", this.otherUsedCapacity);
        // The ratio is computed at marshal time, so it reflects whatever the capacities hold at
        // that moment.
        addAttribute(writer, "rawToUsableRatio", getRawToUsableRatio());
        addAttribute(writer, "compressionEnabled", isCompressionEnabled());
        addAttribute(writer, "compressionRatio", getCompressionRatio());
        addAttribute(writer, "blendedRatio", getBlendedRatio());
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) 
            throws IOException, SchemaException {

        // All disk groups are wrapped in a single DiskGroupInfos element, and tabs is passed on
        // for indentation.
        addAllChildrenUnderNode(writer, "DiskGroupInfos",
            this.diskGroupInfos.values(), tabs);
    }
    
    @Override
    public SymKey getKey() {
        return this.key;
    }
    
    /* factory method */
    public SymmetrixDiskGroupInfo createDiskGroupInfo(
        final String diskGroupName) {

        // Creates a disk group tied to this pool without adding it to diskGroupInfos, so it is not
        // written by marshallChildren unless added separately.
        return new SymmetrixDiskGroupInfo(this, diskGroupName);
    }
    
    /* factory method */
    public SymmetrixDiskGroupInfo createAndAddDiskGroupInfo(
        final String diskGroupName) {

        SymmetrixDiskGroupInfo diskGroupInfo =
            new SymmetrixDiskGroupInfo(this, diskGroupName);
        // The boolean result of add is ignored, and the new object is returned either way.
        this.diskGroupInfos.add(diskGroupInfo);

        return diskGroupInfo;
    }
    
    public SymmetrixDiskGroupInfos getDiskGroupInfos() {
        return this.diskGroupInfos;
    }

    /**
     * Identity is the pair of parent instance key and pool name. equals and hashCode both tolerate
     * null parts, and compareTo requires a non-null name.
     */
    final public static class SymKey implements Key<SymKey> {

        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String name;

        public SymKey(
            final SymmetrixInstance.SymKey symmetrixInstanceKey,
            final String name) {

            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.name = name;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return this.symmetrixInstanceKey;
        }

        public String getName() {
            return this.name;
        }
        
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            // Comparing exact classes means only SymKey instances can be equal, never another Key
            // implementation.
            if (o == null || getClass() != o.getClass()) return false;

            SymKey that = (SymKey)o;

            if (symmetrixInstanceKey != null
                    ? !symmetrixInstanceKey.equals(that.symmetrixInstanceKey)
                        : that.symmetrixInstanceKey != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null)
                return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = (symmetrixInstanceKey != null
                ? symmetrixInstanceKey.hashCode() : 0);
            // Combines the two hashes as 29 times the instance-key hash plus the name hash, with
            // null counted as 0. This keeps it consistent with equals.
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        
        @Override
        public int compareTo(final SymKey otherKey) {
            // Orders by name first, so pools with the same name from different instances sort next
            // to each other. A null name on either key throws NullPointerException from
            // String.compareTo.
            int i = this.name.compareTo(otherKey.name);
            if (i != 0) {
                return i;
            }
            
            // This is the tie-break on the instance key. A null key sorts before a non-null one,
            // and two null keys compare equal.
            return this.symmetrixInstanceKey != null
                ? (otherKey.symmetrixInstanceKey != null
                ? this.symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey)
                    : 1)
                : (otherKey.symmetrixInstanceKey != null ? -1 : 0);
        }

        
        public String toString() {
            // Produces "instanceKey:name". It dereferences the instance key, so it requires that
            // key to be non-null.
            return this.symmetrixInstanceKey.toString() + ":" + this.name;
        }
    }

}
