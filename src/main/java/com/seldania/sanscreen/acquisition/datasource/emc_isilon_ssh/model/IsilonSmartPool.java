/*
 * Models one smart pool of a cluster as an XML node that holds capacity figures and a map of its
 * node pools, keyed by pool name alone. The total, free and available byte counts are stored
 * whole, alongside their SSD shares. The Hdd getters work out the non-SSD part by subtracting one
 * from the other. hasAllCapacities reports, through IsilonCapacityPool, whether the four main
 * capacity values are present. Marshalling writes the name, the descriptive fields and the raw
 * capacity figures as attributes, then the node pools grouped under one NodePools element.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Represents a single Isilon smart pool.
 */
public class IsilonSmartPool extends XMLNode<IsilonCluster> implements IsilonCapacityPool {
    /**
     * Built from the name only, so two smart pools with the same name are equal keys.
     */
    private final IsilonSmartPoolKey key;
    /**
     * Created once in the constructor with this pool as its parent; its values are what
     * marshallChildren writes under NodePools.
     */
    private final IsilonNodePools isilonNodePools;
    private Long id;
    private String protectionPolicy;
    private String tier;
    private Boolean balanced;
    /**
     * Each total, free and available field holds the whole pool amount, and its matching Ssd field
     * holds the SSD part of it; the Hdd getters subtract the second from the first.
     */
    private Long availableBytes;
    private Long availableSsdBytes;
    private Long freeBytes;
    private Long freeSsdBytes;
    private Long totalBytes;
    private Long totalSsdBytes;
    /**
     * Counted by hasAllCapacities, but it has no SSD split.
     */
    private Long virtualHotSpareBytes;
    private String health;

    public IsilonSmartPool(IsilonCluster parent, String name) {
        super(parent, IsilonSmartPool.class.getSimpleName());
        this.key = new IsilonSmartPoolKey(name);
        this.isilonNodePools = new IsilonNodePools(this);
    }

    @Override
    public IsilonSmartPoolKey getKey() {
        return key;
    }

    public String getName() {
        return getKey().getName();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProtectionPolicy() {
        return protectionPolicy;
    }

    public void setProtectionPolicy(String protectionPolicy) {
        this.protectionPolicy = protectionPolicy;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public Boolean getBalanced() {
        return balanced;
    }

    public void setBalanced(Boolean balanced) {
        this.balanced = balanced;
    }


    /**
     * Returns null when availableBytes is unset, the whole value when the SSD share is unknown,
     * and the difference otherwise. For example, 1000 available with 300 on SSD gives 700. Nothing
     * checks that the SSD part is smaller, so a larger SSD figure yields a negative result.
     */
    public Long getAvailableHddBytes() {
        if (availableBytes == null) {
            return null;
        } else if (availableSsdBytes == null) {
            return availableBytes;
        } else {
            return availableBytes - availableSsdBytes;
        }
    }

    @Override
    public Long getAvailableBytes() {
        return availableBytes;
    }

    public void setAvailableBytes(Long availableBytes) {
        this.availableBytes = availableBytes;
    }

    public Long getAvailableSsdBytes() {
        return availableSsdBytes;
    }

    public void setAvailableSsdBytes(Long availableSsdBytes) {
        this.availableSsdBytes = availableSsdBytes;
    }

    /**
     * Same rule as for available bytes. For example, 500 free with 200 on SSD gives 300, and 500
     * with the SSD share unset gives 500.
     */
    public Long getFreeHddBytes() {
        if (freeBytes == null) {
            return null;
        } else if (freeSsdBytes == null) {
            return freeBytes;
        } else {
            return freeBytes - freeSsdBytes;
        }
    }

    @Override
    public Long getFreeBytes() {
        return freeBytes;
    }

    public void setFreeBytes(Long freeBytes) {
        this.freeBytes = freeBytes;
    }

    public Long getFreeSsdBytes() {
        return freeSsdBytes;
    }

    public void setFreeSsdBytes(Long freeSsdBytes) {
        this.freeSsdBytes = freeSsdBytes;
    }

    /**
     * Same rule again. For example, a total of 2000 with totalSsdBytes null returns 2000
     * unchanged.
     */
    public Long getTotalHddBytes() {
        if (totalBytes == null) {
            return null;
        } else if (totalSsdBytes == null) {
            return totalBytes;
        } else {
            return totalBytes - totalSsdBytes;
        }
    }

    @Override
    public Long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(Long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public Long getTotalSsdBytes() {
        return totalSsdBytes;
    }

    public void setTotalSsdBytes(Long totalSsdBytes) {
        this.totalSsdBytes = totalSsdBytes;
    }

    @Override
    public Long getVirtualHotSpareBytes() {
        return virtualHotSpareBytes;
    }

    public void setVirtualHotSpareBytes(Long virtualHotSpareBytes) {
        this.virtualHotSpareBytes = virtualHotSpareBytes;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    /**
     * Creates a new node pool under this smart pool using the supplied name to create a key.
     * @param name the node pool name
     * @return the new node pool
     */
    public IsilonNodePool createNodePool(String name) {
        // Builds the node pool with this smart pool as its parent but does not put it in
        // getNodePools. The caller must add it to that map, or it will not be marshalled.
        return new IsilonNodePool(this, name);
    }

    /**
     * Returns true if this smart pool has all the capacity values set.
     * @return true if total, free, available and virtual hot spare bytes are all set
     */
    @Override
    public boolean hasAllCapacities() {
        // The SSD figures are not required, so a pool with no SSD values still counts as complete
        // once these four are set.
        if (totalBytes != null && freeBytes != null &&
                availableBytes != null && virtualHotSpareBytes != null) {
            return true;
        } else {
            return false;
        }
    }

    public IsilonNodePools getNodePools() {
        return isilonNodePools;
    }

    /**
     * Isilon smart pool key.
     */
    public static final class IsilonSmartPoolKey implements Key<IsilonSmartPoolKey> {
        private final String name;

        public IsilonSmartPoolKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return getName();
        }

        @Override
        public int compareTo(IsilonSmartPoolKey o) {
            // Uses the natural String order, which is case-sensitive, and needs a non-null name,
            // as do hashCode and equals.
            return name.compareTo(o.name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            IsilonSmartPoolKey isilonSmartPoolKey = (IsilonSmartPoolKey) o;

            if (!name.equals(isilonSmartPoolKey.name)) {
                return false;
            }

            return true;
        }
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Base-class children come first, then every node pool is nested inside a single NodePools
        // element.
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "NodePools", isilonNodePools.values(), tabs);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        // The name is taken from the key. The capacity figures are written raw, so the Hdd values
        // are not emitted but can be worked out from each total and SSD pair.
        addAttribute(writer, "Name", key.getName());
        addAttribute(writer, "Id", id);
        addAttribute(writer, "ProtectionPolicy", protectionPolicy);
        addAttribute(writer, "Tier", tier);
        addAttribute(writer, "Balanced", balanced);
        addAttribute(writer, "Health", health);

        addAttribute(writer, "AvailableBytes", availableBytes);
        addAttribute(writer, "AvailableSsdBytes", availableSsdBytes);
        addAttribute(writer, "FreeBytes", freeBytes);
        addAttribute(writer, "FreeSsdBytes", freeSsdBytes);
        addAttribute(writer, "TotalBytes", totalBytes);
        addAttribute(writer, "TotalSsdBytes", totalSsdBytes);
        addAttribute(writer, "VirtualHotSpareBytes", virtualHotSpareBytes);
    }
}
