/*
 * Models one thin storage pool of a Clariion instance as an XML node. Parsing code fills the name,
 * RAID, status and capacity fields through setters and adds keys to the sets that getDiskKeys and
 * getLunKeys return. Marshalling then writes the scalar fields as attributes of a ThinStoragePool
 * element, followed by Disks and LUNs child elements. Identity rests on PoolKey, which pairs the
 * parent instance's key with the pool id, so the same id under two instances gives two distinct
 * pools. The key is fixed at construction, and every other scalar field stays null until its
 * setter is called.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a thin storage pool - a pool built from a set of disks
 * from which LUNs can be defined.
 */
public final class ClariionThinPool extends XMLNode<ClariionInstance>
                                implements ClariionStoragePool {
    /**
     * Built once in the constructor from the parent's key and the id; equality, hashing, ordering
     * and the id attribute all derive from it.
     */
    private final PoolKey key; // required

    private String name;
    private String rawRaidType;
    private ClariionRaidType raidType;
    private String status;
    private Capacity aggregateDiskRawCapacity;
    private Capacity rawCapacity;
    private Capacity userCapacity;
    private Capacity consumedCapacity;
    private Capacity totalSubscribedCapacity;
    private Capacity overSubscribedCapacity;

    /**
     * TreeSets keep a key added twice only once, and the marshal methods walk them in the keys'
     * natural order, so Disk and LUN references come out sorted.
     */
    private final Set<ClariionDisk.DiskKey> diskKeys = new TreeSet<ClariionDisk.DiskKey>();
    private final Set<ClariionBaseLUN.LUNKey> lunKeys = new TreeSet<ClariionBaseLUN.LUNKey>();
	private String autoTieringType;

    /**
     * A null id is rejected before the key is built, so a constructed pool always has a non-null
     * id; the exception text starts with the node name from the parent type.
     */
    protected ClariionThinPool(ClariionInstance parent, String id) throws SchemaException {
        super(parent, "ThinStoragePool");
        if (id == null) {
            throw new SchemaException(getNodeName() + " Type requires non-null id");
        }
        // Scoping the key by parent.getKey() keeps ids unique only within one instance, not across
        // instances.
        this.key = new PoolKey(parent.getKey(), id);
    }

    @Override
    public ClariionInstance getClariionInstance() {
        return getParent();
    }


    @Override
    public final PoolKey getKey() { return key; }

    @Override
    public final String toString() {
        return "thin pool " + getKey();
    }

    public final String getId() { return getKey().getId(); }

    @Override
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public String getRawRaidType() { return rawRaidType; }
    public void setRawRaidType(String rawRaidType) { this.rawRaidType = rawRaidType; }

    @Override
    public ClariionRaidType getRaidType() { return raidType; }
    public void setRaidType(ClariionRaidType raidType) { this.raidType = raidType; }

    @Override
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    @Override
    public Capacity getAggregateDiskRawCapacity() {
        return aggregateDiskRawCapacity;
    }

    @Override
    public void setAggregateDiskRawCapacity(Capacity aggregateDiskRawCapacity) {
        this.aggregateDiskRawCapacity = aggregateDiskRawCapacity;
    }

    @Override
    public Capacity getRawCapacity() { return rawCapacity; }
    public void setRawCapacity(Capacity rawCapacity) { this.rawCapacity = rawCapacity; }

    /**
     * For a thin pool the logical capacity reported through the interface is the user capacity, so
     * both getters return the same value.
     */
    @Override
    public Capacity getLogicalCapacity() { return getUserCapacity(); }
    public Capacity getUserCapacity() { return userCapacity; }
    public void setUserCapacity(Capacity userCapacity) { this.userCapacity = userCapacity; }

    public Capacity getConsumedCapacity() { return consumedCapacity; }
    public void setConsumedCapacity(Capacity consumedCapacity) { this.consumedCapacity = consumedCapacity; }
    
    public Capacity getTotalSubscribedCapacity() { return totalSubscribedCapacity; }
    public void setTotalSubscribedCapacity(Capacity totalSubscribedCapacity) { this.totalSubscribedCapacity = totalSubscribedCapacity; }
    
    public Capacity getOverSubscribedCapacity() { return overSubscribedCapacity; }
    public void setOverSubscribedCapacity(Capacity overSubscribedCapacity) { this.overSubscribedCapacity = overSubscribedCapacity; }
    
    /**
     * Returns the live set rather than a copy, so keys added by callers here are exactly what
     * marshalDiskReferences later writes.
     */
    @Override
    public Set<ClariionDisk.DiskKey> getDiskKeys() {
        return diskKeys;
    }

    @Override
    public Set<ClariionBaseLUN.LUNKey> getLunKeys() {
        return lunKeys;
    }
    
	public String getAutotieringType() {
		return autoTieringType;
	}
    public void setAutotieringType(String tierType) {
    	autoTieringType =  tierType;
    }

	/**
	 * Attributes are written in this fixed order, with id taken from the key rather than from a
	 * separate field.
	 */
	@Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "id", getId());
        addAttribute(writer, "name", name);
        addAttribute(writer, "rawRaidType", rawRaidType);
        addAttribute(writer, "raidType", raidType);
        addAttribute(writer, "status", status);
        addAttribute(writer, "aggregateDiskRawCapacity", aggregateDiskRawCapacity);
        addAttribute(writer, "rawCapacity", rawCapacity);
        addAttribute(writer, "userCapacity", userCapacity);
        addAttribute(writer, "consumedCapacity", consumedCapacity);
        addAttribute(writer, "totalSubscribedCapacity", totalSubscribedCapacity);
        addAttribute(writer, "overSubscribedCapacity", overSubscribedCapacity);
        addAttribute(writer, "autotieringType", autoTieringType);
    }

    /**
     * Disks is written before LUNs, and each wrapper element is written even when its set is
     * empty, giving an empty pair such as <Disks> and </Disks>.
     */
    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        marshalDiskReferences(writer, tabs);
        marshalLunReferences(writer, tabs);
    }

    /**
     * With tabs = 2 and one disk key, this writes <Disks> at two tabs, one <Disk DiskId="..." />
     * line at three tabs, then </Disks> at two tabs, each followed by lineSeperator.
     */
    private void marshalDiskReferences(Writer writer, int tabs) throws IOException {
        String nodeName = "Disks";
        addTabulation(writer, tabs);
        writer.append("<").append(nodeName).append(">").append(lineSeperator);
        for (ClariionDisk.DiskKey diskKey : diskKeys) {
            addTabulation(writer, tabs + 1);
            // The DiskId attribute carries the disk key's name, and it is appended as is, without
            // escaping.
            writer.append("<Disk DiskId=\"")
                    .append(diskKey.getName())
                    .append("\" />")
                    .append(lineSeperator);
        }
        addTabulation(writer, tabs);
        writer.append("</").append(nodeName).append(">").append(lineSeperator);
    }

    private void marshalLunReferences(Writer writer, int tabs) throws IOException {
        String nodeName = "LUNs";
        addTabulation(writer, tabs);
        writer.append("<").append(nodeName).append(">").append(lineSeperator);
        for (ClariionBaseLUN.LUNKey lunKey: lunKeys) {
            addTabulation(writer, tabs + 1);
            // LUNs are referenced by LUN number only, not by the full key.
            writer.append("<LUN lunRef=\"")
                    .append(lunKey.getLunNumber())
                    .append("\" />")
                    .append(lineSeperator);
        }
        addTabulation(writer, tabs);
        writer.append("</").append(nodeName).append(">").append(lineSeperator);
    }

    /**
     * Identifies a pool by the owning instance's key plus the pool id; equals and hashCode use
     * both fields.
     */
    public static final class PoolKey implements Key<PoolKey> {
        private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
        private final String id;

        public PoolKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String id) {
            this.clariionInstanceKey = clariionInstanceKey;
            this.id = id;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PoolKey that = (PoolKey) o;

            // Null-aware comparison: two null instance keys count as equal, while a null and a
            // non-null key do not.
            if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null)
                return false;
            if (id != null ? !id.equals(that.id) : that.id != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            // Combines the two hashes as 29 * instanceHash + idHash, with 0 for a null field; for
            // example, hashes 3 and 5 give 29 * 3 + 5 = 92.
            int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
            result = 29 * result + (id != null ? id.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(PoolKey otherKey) {
            // Orders by id first and uses the instance key only to break ties, so pools sharing an
            // id across instances sort next to each other.
            int i = id.compareTo(otherKey.id);
            if (i != 0) return i;
            return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
        }

        @Override
        public String toString() {
            return clariionInstanceKey.toString() + ":" + id;
        }

        public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
            return clariionInstanceKey;
        }

        public String getId() {
            return id;
        }

    }
}
