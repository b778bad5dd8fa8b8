/*
 * Collects the distinct disk types, speeds, capacities and redundancy labels found among the disks
 * of a storage pool, and renders each set as display text. Each add method skips null. The
 * TreeSets keep values sorted and the EnumSet iterates in enum order, so the string forms come out
 * in a stable order. The getters return the live sets, so a caller that changes one changes this
 * object.
 */
package com.seldania.sanscreen.server.tables.query.data;

import com.seldania.commons.util.CollectionPrinter;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskType;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

public class StoragePoolDiskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private EnumSet<DiskType> diskTypes = EnumSet.noneOf(DiskType.class);

    /**
     * A TreeSet drops duplicates and keeps values ascending: adding 10000, 7200 and 10000 leaves
     * [7200, 10000].
     */
    private Set<Integer> diskSpeeds = new TreeSet<>();

    private Set<Long> diskCapacitites = new TreeSet<>();

    private Set<String> redundancies = new TreeSet<>();

    public EnumSet<DiskType> getDiskTypes() {
        return diskTypes;
    }

    public Set<Integer> getDiskSpeeds() {
        return diskSpeeds;
    }

    public Set<Long> getDiskCapacitites() {
        return diskCapacitites;
    }

    public Set<String> getRedundancies() {
        return redundancies;
    }

    /**
     * The null check is needed because EnumSet throws on a null element. The naturally ordered
     * TreeSets in the other add methods throw on null too.
     */
    public void addDiskType(DiskType diskType) {
        if (diskType != null) {
            diskTypes.add(diskType);
        }
    }

    public void addDiskSpeed(Integer speed) {
        if (speed != null) {
            diskSpeeds.add(speed);
        }
    }

    public void addDiskCapacity(Long capacity) {
        if (capacity != null) {
            diskCapacitites.add(capacity);
        }
    }

    public void addRedundancy(String redundancy) {
        if (redundancy != null) {
            redundancies.add(redundancy);
        }
    }

    public String getDiskSpeedsAsString() {
        return CollectionPrinter.INTEGER_DISPLAY.toString(diskSpeeds);
    }

    public String getDiskCapacitiesAsString() {
        return CollectionPrinter.LONG_DISPLAY.toString(diskCapacitites);
    }

    public String getDiskTypesAsString() {
        // Disk types are joined with ", " by a new printer rather than by one of the shared
        // display constants used for the other sets.
        return new CollectionPrinter(", ").toString(diskTypes);
    }

    public String getRedundanciesAsString() {
        return CollectionPrinter.STRING_DISPLAY.toString(redundancies);
    }

    @Override
    public String toString() {
        return "StoragePoolInfo{" +
                "diskTypes=" + diskTypes +
                ", diskSpeed=" + diskSpeeds +
                ", diskCapacitites=" + diskCapacitites +
                ", redundancies=" + redundancies +
                '}';
    }
}
