/*
 * Collects the distinct disk types, speeds and capacities of a storage pool in TreeSets, so
 * duplicates collapse and iteration runs in ascending order; merge adds another instance's values
 * into this one. The getters return the live sets, so a caller that modifies them changes this
 * object.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

public class StoragePoolDiskInfo extends DataObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Set<String> diskTypes = new TreeSet<String>();
    private Set<Integer> diskSpeeds = new TreeSet<Integer>();
    private Set<Long> diskCapacitites = new TreeSet<Long>();

    public Set<String> getDiskTypes()
    {
        return diskTypes;
    }

    public Set<Integer> getDiskSpeeds()
    {
        return diskSpeeds;
    }

    /**
     * Builds a new sorted set holding only the speeds that pass shouldDisplayDiskSpeed, so {0,
     * 7200, 15000} gives {7200, 15000}.
     */
    public Set<Integer> getDisplayDiskSpeeds()
    {
        //display only disk speed values that are > 0
        Set<Integer> displayDiskSpeeds = new TreeSet<Integer>();
        for (Integer diskSpeed : diskSpeeds)
        {
            if (shouldDisplayDiskSpeed(diskSpeed))
            {
                displayDiskSpeeds.add(diskSpeed);
            }
        }
        
        return displayDiskSpeeds;
    }
    
    /**
     * A null speed throws NullPointerException when it is unboxed for the comparison.
     */
    public static boolean shouldDisplayDiskSpeed(Integer diskSpeed)
    {
        return (diskSpeed > 0) ? true : false;
    }

    public Set<Long> getDiskCapacitites()
    {
        return diskCapacitites;
    }

    /**
     * Skips null and empty types; a null would otherwise make the TreeSet throw.
     */
    public void addDiskType(String type)
    {
        if (type != null && type.length() > 0)
        {
            diskTypes.add(type);
        }
    }

    public void addDiskSpeed(int speed)
    {
        diskSpeeds.add(speed);
    }

    public void addDiskCapacity(long capacity)
    {
        diskCapacitites.add(capacity);
    }

    /**
     * Adds all three of other's sets into this object's sets; other must not be null.
     */
    public void merge(StoragePoolDiskInfo other)
    {
        this.diskCapacitites.addAll(other.diskCapacitites);
        this.diskSpeeds.addAll(other.diskSpeeds);
        this.diskTypes.addAll(other.diskTypes);
    }

    @Override
    public String toString()
    {
        return "StoragePoolInfo{" + "diskTypes=" + diskTypes + ", diskSpeed=" + diskSpeeds
                        + ", diskCapacitites=" + diskCapacitites + '}';
    }
}
