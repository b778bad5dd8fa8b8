/*
 * Counts the chunklets on one physical disk that are held as spares for a given logical disk, as
 * an XML child of that disk. PhysicalDisk.createAndAddSpareChunklet creates one entry per logical
 * disk name and calls addChunklet once per chunklet. marshallAttributes then writes the name with
 * the accumulated count.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SpareLogicalDiskChunklet extends XMLNode<PhysicalDisk> {
    
    /**
     * Pairs the owning disk's key with the logical disk name, so the same name on two disks gives
     * two entries. compareTo orders by name first and then by disk key, and needs both parts to be
     * non-null.
     */
    public static final class SpareChunkletKey implements Key<SpareChunkletKey> {

        private final PhysicalDisk.PhysicalDiskKey pdKey;
        private final String logicalDiskName;

        public SpareChunkletKey(PhysicalDisk.PhysicalDiskKey pdKey, String logicalDiskName) {
            this.pdKey = pdKey;
            this.logicalDiskName = logicalDiskName;
        }
        
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass())
                return false;

            SpareChunkletKey that = (SpareChunkletKey)o;

            if (pdKey != null ? !pdKey.equals(that.pdKey) : that.pdKey != null)
                return false;
            if (logicalDiskName != null ? !logicalDiskName.equals(that.logicalDiskName) : that.logicalDiskName != null)
                return false;

            return true;
        }

        public final int hashCode() {
            int result = (pdKey != null ? pdKey.hashCode() : 0);
            result = 29 * result + (logicalDiskName != null ? logicalDiskName.hashCode() : 0);
            return result;
        }

        public int compareTo(SpareChunkletKey otherKey) {
            int i = logicalDiskName.compareTo(otherKey.logicalDiskName);
            if (i != 0)
                return i;

            return pdKey.compareTo(otherKey.pdKey);
        }

        public String toString() {
            return pdKey.toString() + ":" + logicalDiskName;
        }

        public String getLogicalDiskName() {
            return logicalDiskName;
        }
    }
        
    private final SpareChunkletKey key;
    /**
     * Starts at zero. When the entry is created through PhysicalDisk.createAndAddSpareChunklet, it
     * is incremented straight away, so a stored entry holds at least one.
     */
    private int totalChunklets = 0;

    /**
     * Refuses a null logical disk name with a SchemaException before the key is built.
     */
    protected SpareLogicalDiskChunklet(PhysicalDisk parent, String logicalDiskName) throws SchemaException {
        super(parent, "SpareChunklet");

        if (logicalDiskName == null)
            throw new SchemaException(getNodeName() + " Type requires non-null logical disk name");

        this.key = new SpareChunkletKey(parent.getKey(), logicalDiskName);
    }
    
    public final SpareChunkletKey getKey() {
        return key;
    }

    public String getLogicalDiskName() {
        return getKey().getLogicalDiskName();
    }

    /**
     * Gives text such as "logical disk ld3 (2 spare chunklets)", using the current count.
     */
    public final String toString() {
        return "logical disk " + getLogicalDiskName() + " (" + totalChunklets + " spare chunklets)";
    }

    public void addChunklet() {
        totalChunklets += 1;
    }

    public int getTotalChunklets() {
        return totalChunklets;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "logicalDiskName", getLogicalDiskName());
        addAttribute(writer, "totalChunklets", totalChunklets);
    }
}
