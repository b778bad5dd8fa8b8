/*
 * Models a storage pool under a Symmetrix instance as a "Pool" XML node. It holds the pool's name,
 * three capacities that start empty and are filled in by callers through their getters, a set of
 * redundancy labels, several descriptive settings, and references to devices, disk groups and a
 * storage resource pool. It owns a map of data devices that is populated on demand by
 * getOrCreateDataDevice, and the pool's disk references are gathered from those data devices on
 * each request. Marshalling writes the settings as attributes, then DeviceRefs, DataDevices and
 * DiskGroupRefs children, each only when it is non-empty.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class SymmetrixDevicePool extends XMLNode<SymmetrixInstance> {

    private final SymKey key;

    private final String name;

    /**
     * Starts false and can only be switched on: the setter takes no argument and always sets true.
     */
    private Boolean supportsThinProvisioning=false;

    private final Capacity totalCapacity;
    private final Capacity usedCapacity;
    private final Capacity rawCapacity;

    private final SortedSet<String> redundancy;

    private final SymmetrixDataDevices dataDevices;
    private final SortedSet<SymmetrixDevice.SymKey> deviceRefs;

    private String tierName;
    private boolean isSnapSavePool;
    private String maxSubsPercent;
    private String currentSubsPercent;
    private final Set<SymmetrixDiskGroupInfo.SymKey> diskGroupsRef = new HashSet<>();
    private SymmetrixStorageResourcePool.SymKey srpRef;
    private String compressionRatio;
    /**
     * This flag is only stored and returned here and has no part in marshalling.
     */
    private boolean recalculatingCapacity = false;

    SymmetrixDevicePool (final SymmetrixInstance parent, final String name) {
        super(parent, "Pool");

        this.name = name;

        // The parent must be non-null; the key is the parent instance key plus the pool name.
        key = new SymKey(parent.getKey(), this.name);

        totalCapacity = Capacity.create();
        usedCapacity = Capacity.create();
        rawCapacity = Capacity.create();
        redundancy = new TreeSet<>();
        deviceRefs = new TreeSet<>();

        // The data-device map is owned by the instance node, while each data device receives this
        // pool as its parent when it is created in getOrCreateDataDevice.
        dataDevices = new SymmetrixDataDevices(parent);
    }

    public boolean isRecalculatingCapacity() {
        return recalculatingCapacity;
    }

    public void setRecalculatingCapacity(boolean recalculatingCapacity) {
        this.recalculatingCapacity = recalculatingCapacity;
    }

    public void setCompressionRatio(String compressionRatio){
        this.compressionRatio = compressionRatio;
    }

    public String getCompressionRatio() {return compressionRatio;}

    public void setMaxSubsPercent(String maxSubsPercent){
        this.maxSubsPercent = maxSubsPercent;
    }

    public String getMaxSubsPercent() {return maxSubsPercent;}

    public void setCurrentSubsPercent(String currentSubsPercent){
        this.currentSubsPercent = currentSubsPercent;
    }

    public String getCurrentSubsPercent() {return currentSubsPercent;}

    public String getName () {
        return name;
    }

    public boolean isSystemPool() {
        // A pool is treated as a system pool only when its name is exactly "N/A" or "-"; a null
        // name would throw here.
        return name.equals("N/A") || name.equals("-");
    }

    public boolean isSnapSavePool() {
        return isSnapSavePool;
    }

    public void setSnapSavePool(boolean snapSavePool) {
        isSnapSavePool = snapSavePool;
    }

    public Boolean getSupportsThinProvisioning() {
        return supportsThinProvisioning;
    }

    public void setSupportsThinProvisioning() {
        this.supportsThinProvisioning = true;
    }

    public String getTierName () {
        return tierName;
    }

    public void setTierName (final String tierName) {
        this.tierName = tierName;
    }

    public Capacity getTotalCapacity() {
        return totalCapacity;
    }

    public String getRedundancyAsStr() {
        // Joins labels in the TreeSet's sorted order with ", " between them and no trailing
        // separator, so {"RAID-5","RAID-1"} gives "RAID-1, RAID-5"; an empty set gives "".
        StringBuilder temp = new StringBuilder();
        int counter = 0;
        for (String r : redundancy) {
            temp.append(r);
            if (counter < redundancy.size() - 1) {
                temp.append(", ");
            }
            counter++;
        }
        return temp.toString();
    }

    public void addRedundancyString(final String redundancyString) {
        redundancy.add(redundancyString);
    }

    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    public Capacity getRawCapacity () {
      return rawCapacity;
    }

    public float getRawToUsableRatio () {
      // Divides raw bytes by usable bytes, so 200 raw over 100 total gives 2.0; a zero total skips
      // the division and returns 1.0.
      if (totalCapacity != null && rawCapacity != null && (totalCapacity.value(Capacity.Unit.BYTE) != 0)) {
        // The double cast makes the division floating point, so 150 over 100 gives 1.5 rather than
        // a truncated value.
        return (float) (double) (rawCapacity.value(Capacity.Unit.BYTE))
          / totalCapacity.value(Capacity.Unit.BYTE);
      }
      return 1.0f;
    }

    public SortedSet<SymmetrixDevice.SymKey> getDeviceRefs() {
        return deviceRefs;
    }

    public SortedSet<SymmetrixDisk.SymKey> getDiskRefs() {
        // Builds a new sorted set on every call, merging and deduplicating the refs of all data
        // devices; changes made to the result do not reach the pool.
        SortedSet<SymmetrixDisk.SymKey> diskRefs = new TreeSet<>();
        for (SymmetrixDataDevice data : dataDevices.values()) {
            diskRefs.addAll(data.getDiskRefs());
        }
        return diskRefs;
    }

    public SortedSet<SymmetrixDisk.SymKey> getExternalDiskRefs() {
        // Same aggregation as getDiskRefs, but over each data device's external disk refs.
        SortedSet<SymmetrixDisk.SymKey> diskRefs = new TreeSet<>();
        for (SymmetrixDataDevice data : dataDevices.values()) {
            diskRefs.addAll(data.getExternalDiskRefs());
        }
        return diskRefs;
    }

    public SymmetrixDataDevice getOrCreateDataDevice (final String name) {
        SymmetrixDataDevice data;
        // The lookup key combines this pool's key with the name, so repeated calls with one name
        // return the same data device instead of creating duplicates.
        final SymmetrixDataDevice.SymKey deviceKey = new SymmetrixDataDevice.SymKey(getKey(), name);
        if (dataDevices.containsKey(deviceKey)) {
            data=dataDevices.get(deviceKey);
        } else {
            data=new SymmetrixDataDevice(this, name);
            dataDevices.add(data);
        }
        return data;
    }

    public SymmetrixDataDevices getDataDevices () {
        return dataDevices;
    }

    /** {@inheritDoc} */
    @Override
    public SymKey getKey () {
        return key;
    }

    public Set<SymmetrixDiskGroupInfo.SymKey> getDiskGroupsRef () {
        return diskGroupsRef;
    }

    public SymmetrixStorageResourcePool.SymKey getSrpRef() {
        return srpRef;
    }

    public void setSrpRef(final SymmetrixStorageResourcePool.SymKey srpRef) {
        this.srpRef = srpRef;
    }

    @Override
    protected void marshallChildren (final Writer writer, final int tabs) throws IOException, SchemaException {
        if (!deviceRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<DeviceRefs >").append(lineSeperator);
            for (SymmetrixDevice.SymKey key : deviceRefs) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("DeviceRef").append(' ');
                // Only the device name is written, so the instance part of each device key is not
                // serialised.
                writer.append("DeviceName=\"").append(key.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</DeviceRefs >").append(lineSeperator);
        }

        if (!dataDevices.isEmpty()) {
            // The data devices are written as full child nodes inside a DataDevices wrapper
            // element.
            addAllChildrenUnderNode(writer, "DataDevices", dataDevices.values(), tabs);
        }

        if (!diskGroupsRef.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<DiskGroupRefs >").append(lineSeperator);
            // diskGroupsRef is a HashSet, so the order of the diskGroupRef elements is not fixed
            // from run to run.
            for (SymmetrixDiskGroupInfo.SymKey diskGroupkey : diskGroupsRef) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("diskGroupRef").append(' ');
                writer.append("DiskGroupName=\"").append(diskGroupkey.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</DiskGroupRefs >").append(lineSeperator);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void marshallAttributes (final Writer writer) throws IOException, SchemaException {
        addAttribute(writer,"name", name);
        addAttribute(writer,"totalCapacity", totalCapacity);
        addAttribute(writer,"usedCapacity", usedCapacity);
        addAttribute(writer,"rawCapacity", rawCapacity);
        // The ratio and the redundancy string are computed at write time, so they reflect the
        // capacities and labels at the moment of marshalling.
        addAttribute(writer,"rawToUsableRatio", getRawToUsableRatio());
        addAttribute(writer,"redundancy", getRedundancyAsStr());
        addAttribute(writer,"supportsThinProvisioning", supportsThinProvisioning);
        addAttribute(writer,"tierName", tierName);
        addAttribute(writer,"isSnapSavePool", isSnapSavePool);
        addAttribute(writer,"maxSubsPercent", maxSubsPercent);
        addAttribute(writer,"currentSubsPercent", currentSubsPercent);
        addAttribute(writer,"srpRef", srpRef);
    }

    /**
     * The primary key to a SymmetrixDevicePool.
     */
    public final static class SymKey implements Key<SymKey> {

        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String name;

        /**
         * Constructor.
         */
        public SymKey (final SymmetrixInstance.SymKey symmetrixInstanceKey, final String name) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.name = name;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey () {
            return symmetrixInstanceKey;
        }

        public String getName () {
            return name;
        }

        /** {@inheritDoc} */
        @Override
        public final boolean equals (final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final SymKey that = (SymKey) o;

            if (symmetrixInstanceKey != null ? !symmetrixInstanceKey
                    .equals(that.symmetrixInstanceKey)
                    : that.symmetrixInstanceKey != null) {
                return false;
            }
            return !(name != null ? !name.equals(that.name)
                    : that.name != null);

        }

        /** {@inheritDoc} */
        @Override
        public final int hashCode () {
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey
                    .hashCode()
                    : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        /** {@inheritDoc} */
        @Override
        public int compareTo (final SymKey otherKey) {
            int i;
            // Orders by pool name, then instance key; a null name or a null instance key throws
            // NullPointerException.
            i = name.compareTo(otherKey.name);
            if (i != 0) {
                return i;
            }
            return symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey);
        }

        /** {@inheritDoc} */
        @Override
        public String toString () {
            // Gives instanceKey:name.
            return symmetrixInstanceKey.toString() + ':' + name;
        }
    }
}
