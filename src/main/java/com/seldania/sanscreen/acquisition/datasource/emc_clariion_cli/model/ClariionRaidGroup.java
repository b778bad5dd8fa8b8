/*
 * Models one RAID group of a storage instance as an XML node whose parent is the ClariionInstance,
 * keyed by the parent's key plus the group id. Setters fill in the RAID type, capacities and raw
 * type string, while states, disk keys and LUN keys are added through the live sets the getters
 * return. isFaulted combines the state set with a lookup of each member disk in the parent's disk
 * map. marshallAttributes writes the scalar values, and marshallChildren writes DiskRefs and LUNs
 * elements in the sorted order of the key sets.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.builders.Util;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class ClariionRaidGroup extends XMLNode<ClariionInstance>
        implements ClariionStoragePool {
    private static final Logger logger = Logger.getLogger(ClariionRaidGroup.class);

    private final RaidGroupKey key;
    private String rawRaidType;
    private ClariionRaidType raidType;
    /**
     * States are sorted by their display string through StateComparator, not by ordinal, so the
     * status text lists them alphabetically, e.g. "Defragmenting" before "Invalid"; a null state
     * must not be added because the comparator calls getValue on both arguments.
     */
    private final Set<State> raidGroupStates = new TreeSet<State>(new StateComparator());
    private Capacity  aggregateDiskRawCapacity;
    private Capacity rawCapacity;
    private Capacity logicalCapacity;
    private Capacity freeCapacity;
    /**
     * TreeSets keep disk and LUN keys unique and sorted, so repeated adds of the same key are
     * ignored and marshalled output order is stable.
     */
    private final Set<ClariionDisk.DiskKey> diskKeys = new TreeSet<ClariionDisk.DiskKey>();
    private final Set<ClariionBaseLUN.LUNKey> lunKeys = new TreeSet<ClariionBaseLUN.LUNKey>();

    protected ClariionRaidGroup(ClariionInstance parent, String id)
            throws SchemaException {
        super(parent, "RaidGroup");
        // The id becomes part of the key and is compared in RaidGroupKey.compareTo, which does not
        // tolerate null, so it is rejected here.
        if (id == null) {
            throw new SchemaException(getNodeName() + " Type requires non-null id");
        }
        // parent.getKey() is dereferenced, so the parent must be non-null.
        this.key = new RaidGroupKey(parent.getKey(), id);
    }

    @Override
    public ClariionInstance getClariionInstance() {
        return getParent();
    }

    public String getRaidGroupID() {
        return getKey().getId();
    }

    @Override
    public String getName() {
        return getRaidGroupID();
    }

    @Override
    public String getRawRaidType() {
        return rawRaidType;
    }

    public void setRawRaidType(String rawRaidType) {
        this.rawRaidType = rawRaidType;
    }

    @Override
    public ClariionRaidType getRaidType() {
        return raidType;
    }

    public void setRaidType(ClariionRaidType raidType) {
        this.raidType = raidType;
    }

    @Override
    public String getStatus() {
        // The status is the state set rendered in the comparator's alphabetical order, so it is
        // what the "state" attribute carries.
        return Util.asList(getRaidGroupStates());
    }

    /**
     * Returns the live set, not a copy; builders add parsed states to it directly.
     */
    public Set<State> getRaidGroupStates() {
        return raidGroupStates;
    }

    @Override
    public Capacity getAggregateDiskRawCapacity() {
        return aggregateDiskRawCapacity;
    }

    @Override
    public void setAggregateDiskRawCapacity(Capacity aggregateDiskRawCapacity) {
        this.aggregateDiskRawCapacity = aggregateDiskRawCapacity;
    }

    @Override
    public Capacity getRawCapacity() {
        return rawCapacity;
    }

    public void setRawCapacity(Capacity rawCapacity) {
        this.rawCapacity = rawCapacity;
    }

    @Override
    public Capacity getLogicalCapacity() {
        return logicalCapacity;
    }

    public void setLogicalCapacity(Capacity logicalCapacity) {
        this.logicalCapacity = logicalCapacity;
    }

    public Capacity getFreeCapacity() {
        return freeCapacity;
    }

    public void setFreeCapacity(Capacity freeCapacity) {
        this.freeCapacity = freeCapacity;
    }

    @Override
    public Set<ClariionDisk.DiskKey> getDiskKeys() {
        return diskKeys;
    }

    @Override
    public Set<ClariionBaseLUN.LUNKey> getLunKeys() {
        return lunKeys;
    }

    @Override
    public final RaidGroupKey getKey() {
        return key;
    }

    public boolean isFaulted() {
        // An empty state set lacks VALID_LUNS and therefore counts as faulted, as does any set
        // containing INVALID.
        if (raidGroupStates.contains(State.INVALID)
                || !raidGroupStates.contains(State.VALID_LUNS)) {
            // RAID group is not healthy enough to have provisioned LUNs
            return true; 
        }
        // A missing disk alone faults only RAID 0; other types fall through to the disk count
        // below.
        if (raidGroupStates.contains(State.MISSING_DISK) 
                && raidType == ClariionRaidType.R0) {
            // RAID 0 RAID groups can not survive a single disk failure
            return true;
        }
        // count faulted disks; disks not found in the instance are skipped
        int badDiskCount = 0;
        final ClariionInstance instance = getParent();
        for (ClariionDisk.DiskKey diskKey : diskKeys) {
            final ClariionDisk disk = instance.getDisks().get(diskKey);
            // A disk key with no matching disk in the parent's map counts as good, so unresolved
            // references never raise the bad count.
            final boolean isGoodDisk = (disk == null) || disk.isStateGood();
            if (!isGoodDisk) {
                badDiskCount++;
            }
        }
        // One bad disk is tolerated for every type, while two or more fault the group regardless
        // of type, e.g. R6 with two bad disks returns true and R5 with one returns false.
        if (badDiskCount > 1) {
            return true;
        }
        return false;
    }

    public boolean isDefragmenting() {
        // Reads only the state set; no disk data is consulted.
        return raidGroupStates.contains(State.DEFRAGMENTING);
    }
    
    @Override
    public final String toString() {
        return "RAID group " + getKey();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "id", getKey().getId());
        addAttribute(writer, "state", getStatus());
        addAttribute(writer, "type", raidType);
        addAttribute(writer, "aggregateDiskRawCapacity", aggregateDiskRawCapacity);
        addAttribute(writer, "rawCapacity", rawCapacity);
        addAttribute(writer, "logicalCapacity", logicalCapacity);
        addAttribute(writer, "freeCapacity", freeCapacity);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // The DiskRefs wrapper is written even when there are no disks, producing an open and
        // close tag with nothing between.
        final String diskNodeName = "DiskRefs";
        addTabulation(writer, tabs);
        writer.append("<").append(diskNodeName).append(">").append(lineSeperator);
        for (ClariionDisk.DiskKey key : diskKeys) {
            addTabulation(writer, tabs + 1);
            writer.append("<DiskRef DiskId=\"");
            writer.append(key.getName());
            writer.append("\" />").append(lineSeperator);
        }
        addTabulation(writer, tabs);
        writer.append("</").append(diskNodeName).append(">").append(lineSeperator);

        final String lunNodeName = "LUNs";
        addTabulation(writer, tabs);
        writer.append("<").append(lunNodeName).append(">").append(lineSeperator);
        // getLunKeys returns the same field, so this loop sees the same sorted set as the field
        // would.
        for (ClariionBaseLUN.LUNKey lunKey : getLunKeys()) {
            addTabulation(writer, tabs + 1);
            writer.append("<LUN lunRef=\"").append(lunKey.getLunNumber()).append("\" />").append(lineSeperator);
        }
        addTabulation(writer, tabs);
        writer.append("</").append(lunNodeName).append(">").append(lineSeperator);
    }

    /**
     * Identifies a RAID group by its instance key and id; equals and hashCode accept null parts,
     * but compareTo needs both non-null.
     */
    public static final class RaidGroupKey implements Key<RaidGroupKey> {
        private final ClariionInstance.ClariionInstanceKey clariionInstanceKey;
        private final String id;

        public RaidGroupKey(ClariionInstance.ClariionInstanceKey clariionInstanceKey, String id) {
            this.clariionInstanceKey = clariionInstanceKey;
            this.id = id;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final RaidGroupKey that = (RaidGroupKey) o;

            if (clariionInstanceKey != null ? !clariionInstanceKey.equals(that.clariionInstanceKey) : that.clariionInstanceKey != null) return false;
            return !(id != null ? !id.equals(that.id) : that.id != null);

        }

        @Override
        public final int hashCode() {
            int result = clariionInstanceKey != null ? clariionInstanceKey.hashCode() : 0;
            result = 29 * result + (id != null ? id.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(RaidGroupKey otherKey) {
            // Orders by id first, then instance key, using string order, so id "10" sorts before
            // "2".
            int i = id.compareTo(otherKey.id);
            if (i != 0) {
                return i;
            }
            return clariionInstanceKey.compareTo(otherKey.getClariionInstanceKey());
        }

        @Override
        public String toString(){
            // Rendered as the instance key text, a colon, and the id; this is what the outer
            // toString appends.
            return this.clariionInstanceKey.toString() + ":" + id;
        }

        public ClariionInstance.ClariionInstanceKey getClariionInstanceKey() {
            return clariionInstanceKey;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Each constant carries the mixed-case text used for display and sorting, while lookup in
     * getState matches against the constant names.
     */
    public enum State {
        INVALID ("Invalid"),
        EXPLICIT_REMOVE("Explicit_Remove"),
        VALID_LUNS("Valid_luns"),
        EXPANDING("Expanding"),
        DEFRAGMENTING("Defragmenting"),
        HALTED("Halted"),
        BUSY("Busy"),
        MISSING_DISK("Missing_Disk");       

        private final String value;

        private State(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Upper-cases the input to match a constant name, e.g. "Missing_Disk" becomes
         * MISSING_DISK; unknown text is logged and yields null, and null input yields null without
         * a log entry.
         */
        public static State getState(String value) {
            if (value != null) {
                try {
                    return State.valueOf(value.toUpperCase());
                } catch (IllegalArgumentException e) {
                    logger.warn("Unknown RAID group state: " + value);
                }
            }
            return null;
        }
    }

    private static class StateComparator implements Comparator<State> {
        @Override
        public int compare(State state1, State state2) {
            // Case-sensitive comparison of the display strings, which defines the iteration order
            // of every RAID group's state set.
            return state1.getValue().compareTo(state2.getValue());
        }
    }
}
