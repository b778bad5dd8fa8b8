/*
 * Models one FAST VP tier of a Symmetrix instance and writes it as a VPTier XML element. A tier is
 * identified by the instance key plus the tier name, and its type and technology are set
 * afterwards. addPool records each pool's enabled, free and used capacities, given in GB, in a map
 * sorted by pool key. Marshalling writes the name, type and technology attributes, then the
 * inherited children, then an optional Pools block whose capacities are converted to MB.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SymmetrixFASTVPTier extends XMLNode<SymmetrixInstance> {
    private final SymKey key;

    /**
     * Type and technology stay null until their setters run, and they are passed to addAttribute
     * unchanged.
     */
    private String type;
    private String technology;

    /**
     * Sorted by pool key, which fixes the order of Pool elements; a repeated addPool with an equal
     * pool key replaces the earlier capacities.
     */
    private final SortedMap<SymmetrixDevicePool.SymKey, PoolCapacities> pools;

    protected SymmetrixFASTVPTier(SymmetrixInstance parent, String tierName) {
        super(parent, "VPTier");
        this.key = new SymKey(parent.getKey(), tierName);
        this.pools = new TreeMap<SymmetrixDevicePool.SymKey, PoolCapacities>();
    }

    public String getTierName() {
        return getKey().getTierName();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void addPool(SymmetrixDevicePool.SymKey poolKey, long enabledGB, long freeGB, long usedGB) {
        // Each GB figure is wrapped by Capacity.create in the GB_1024 unit, and marshalling reads
        // it back with value(MB_1024).
        PoolCapacities poolCapacities = new PoolCapacities(poolKey, Capacity.create(enabledGB, Capacity.Unit.GB_1024), Capacity.create(freeGB, Capacity.Unit.GB_1024), Capacity.create(usedGB, Capacity.Unit.GB_1024));
        pools.put(poolCapacities.getPoolKey(), poolCapacities);
    }

    public SortedMap<SymmetrixDevicePool.SymKey, PoolCapacities> getPools() {
        return pools;
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "name", getTierName());
        addAttribute(writer, "type", type);
        addAttribute(writer, "technology", technology);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Inherited children come before the Pools wrapper.
        super.marshallChildren(writer, tabs);

        // The Pools wrapper is skipped entirely when no pool was added.
        if (!pools.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<Pools>");
            writer.append(lineSeperator);

            for (PoolCapacities poolDetails : pools.values()) {

                addTabulation(writer, tabs + 1);
                writer.append("<").append("Pool").append(' ');
                writer.append("name=\"").append(poolDetails.getPoolKey().getName()).append("\" ");
                // Each capacity attribute is written only when its Capacity is non-null, so a Pool
                // entry can carry any subset of enabledMB, freeMB and usedMB after its name.
                if (poolDetails.getEnabledCapacity() != null) {
                    writer.append("enabledMB=\"").append(Long.toString(poolDetails.getEnabledCapacity().value(Capacity.Unit.MB_1024))).append("\" ");
                }
                if (poolDetails.getFreeCapacity() != null) {
                    writer.append("freeMB=\"").append(Long.toString(poolDetails.getFreeCapacity().value(Capacity.Unit.MB_1024))).append("\" ");
                }
                if (poolDetails.getUsedCapacity() != null) {
                    writer.append("usedMB=\"").append(Long.toString(poolDetails.getUsedCapacity().value(Capacity.Unit.MB_1024))).append("\" ");
                }
                writer.append("/>").append(lineSeperator);
            }

            addTabulation(writer, tabs);
            writer.append("</Pools>");
            writer.append(lineSeperator);
        }
    }

    /**
     * Identity of a tier, made of the parent instance key plus the tier name; it is also the key
     * type of the tier map in FAST VP policies.
     */
    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String tierName;

        public SymKey(SymmetrixInstance.SymKey symmetrixInstanceKey, String tierName) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.tierName = tierName;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getTierName() {
            return tierName;
        }

        @SuppressWarnings({"SimplifiableIfStatement"})
		@Override
        public final boolean equals(Object o) {
            if (this == o) {
				return true;
			}
            if ((o == null) || (getClass() != o.getClass())) {
				return false;
			}

            SymKey that = (SymKey) o;

            // Two null fields count as equal, while a null against a non-null does not.
            if (symmetrixInstanceKey != null ? !symmetrixInstanceKey.equals(that.symmetrixInstanceKey) : that.symmetrixInstanceKey != null) {
				return false;
			}
            if (tierName != null ? !tierName.equals(that.tierName) : that.tierName != null) {
				return false;
			}

            return true;
        }

        @Override
        public final int hashCode() {
            // The hash is 29 times the instance key hash plus the tier name hash, with nulls
            // counting as 0; with a null instance key and the tier name "A", it is 65.
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0;
            result = 29 * result + (tierName != null ? tierName.hashCode() : 0);
            return result;
        }

        /**
         * Orders by tier name, which must be non-null on both keys, and then by instance key,
         * where a null sorts first and two nulls tie.
         */
        public int compareTo(SymKey otherKey) {
            int i = this.tierName.compareTo(otherKey.tierName);
            if (i != 0) {
				return i;
			}
            return this.symmetrixInstanceKey != null ? (otherKey.symmetrixInstanceKey != null ? this.symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey) : 1) : (otherKey.symmetrixInstanceKey != null ? -1 : 0);
        }

        @Override
        public String toString() {
            return symmetrixInstanceKey.toString() + ":" + tierName;
        }
    }

    /**
     * A non-static inner class, so each instance also holds a reference to its enclosing tier;
     * addPool fixes its four fields at construction.
     */
    private class PoolCapacities {
        final SymmetrixDevicePool.SymKey poolKey;
        private final Capacity enabledCapacity;
        private final Capacity freeCapacity;
        private final Capacity usedCapacity;

        private PoolCapacities(SymmetrixDevicePool.SymKey poolKey, Capacity enabledCapacity, Capacity freeCapacity, Capacity usedCapacity) {
            this.poolKey = poolKey;
            this.enabledCapacity = enabledCapacity;
            this.freeCapacity = freeCapacity;
            this.usedCapacity = usedCapacity;
        }

        public SymmetrixDevicePool.SymKey getPoolKey() {
            return poolKey;
        }

        public Capacity getEnabledCapacity() {
            return enabledCapacity;
        }

        public Capacity getFreeCapacity() {
            return freeCapacity;
        }

        public Capacity getUsedCapacity() {
            return usedCapacity;
        }
    }
}
