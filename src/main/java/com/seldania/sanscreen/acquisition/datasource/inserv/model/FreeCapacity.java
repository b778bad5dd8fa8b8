/*
 * Records one free-space entry of a storage instance and writes it as a "FreeSpace" XML element.
 * Each entry is keyed by its parent instance, a physical device type and a RAID type, and that key
 * is fixed at construction. The usable and raw megabyte figures are filled in afterwards through
 * setters. FreeCapacityKey supplies the equality, hashing and ordering that make entries with the
 * same parent, device type and RAID type count as one.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Hold free capacity by device type and raid type.
 */
public class FreeCapacity extends XMLNode<InServ3PARInstance> {

    /**
     * Built once from the parent's key plus the two types and never reassigned, so an entry cannot
     * move to a different slot after it is created.
     */
    private final FreeCapacityKey key;

    /**
     * Both sizes are boxed and stay null until a setter runs; marshallAttributes and toString pass
     * them through as they are.
     */
    private Integer rawFreeMb;
    private Integer usableFreeMb;

    /**
     * The parent's key is read here to build this entry's key, so the parent must already carry
     * its key when this runs.
     */
    protected FreeCapacity(InServ3PARInstance parent,
                           PhysicalDisk.DeviceType deviceType,
                           LogicalDisk.RaidType raidType) throws SchemaException {
        super(parent, "FreeSpace");
        this.key = new FreeCapacityKey(parent.getKey(), deviceType, raidType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final FreeCapacityKey getKey() {
        return key;
    }

    public Integer getRawFreeMb() {
        return rawFreeMb;
    }

    public void setRawFreeMb(Integer rawFreeMb) {
        this.rawFreeMb = rawFreeMb;
    }

    public Integer getUsableFreeMb() {
        return usableFreeMb;
    }

    public void setUsableFreeMb(Integer usableFreeMb) {
        this.usableFreeMb = usableFreeMb;
    }

    @Override
    public final String toString() {
        // Usable comes before raw; for example, usable 100 and raw 250 give "free space (MB) <key>
        // 100/250".
        return "free space (MB) " + getKey() + " " + usableFreeMb + "/" + rawFreeMb;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "deviceType", getKey().getDeviceType());
        // The RAID attribute is left out when the key has no RAID type; otherwise it is the CLI
        // type prefixed with "r".
        if (getKey().getRaidType() != null)
            addAttribute(writer, "raidType", "r" + getKey().getRaidType().getCliType());
        addAttribute(writer, "usableFreeMB", usableFreeMb);
        addAttribute(writer, "rawFreeMB", rawFreeMb);
    }

    public static final class FreeCapacityKey implements Key<FreeCapacityKey> {

        private final InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey;
        private final PhysicalDisk.DeviceType deviceType;
        private final LogicalDisk.RaidType raidType;

        public FreeCapacityKey(InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey,
                               PhysicalDisk.DeviceType deviceType,
                               LogicalDisk.RaidType raidType) {
            this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
            this.deviceType = deviceType;
            this.raidType = raidType;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FreeCapacityKey that = (FreeCapacityKey) o;

            // The parent keys are compared by value and null-safely, while the two types are
            // compared by reference with ==.
            if (inSpire3PARInstanceKey != null ? !inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey) : that.inSpire3PARInstanceKey != null)
                return false;
            if (deviceType != that.deviceType) return false;
            return raidType == that.raidType;
        }

        @Override
        public final int hashCode() {
            // Each non-null type is folded in with multiplier 29, and a null type leaves the
            // running value untouched; with both types null, the result is just the parent key's
            // hash.
            int result = inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode() : 0;
            if (deviceType != null) result = 29 * result + deviceType.hashCode();
            if (raidType != null) result = 29 * result + raidType.hashCode();
            return result;
        }

        @Override
        public int compareTo(FreeCapacityKey otherKey) {

            // A null argument ranks below this key; otherwise the order is parent key first, then
            // device type, then RAID type.
            if (otherKey == null) return 1;

            int i = inSpire3PARInstanceKey.compareTo(otherKey.getInSpire3PARInstanceKey());
            if (i != 0)
                return i;

            i = 0;
            // A missing device type sorts before any present one, and two missing ones compare
            // equal and fall through to the RAID type.
            if (deviceType == null) {
                if (otherKey.deviceType != null)
                    i = -1;
            }
            else {
                if (otherKey.deviceType == null)
                    i = 1;
                else
                    i = deviceType.compareTo(otherKey.deviceType);
            }

            if (i != 0)
                return i;

            // The RAID type follows the same nulls-first rule; for example, null here against a
            // present RAID type returns -1.
            if (raidType == null) {
                if (otherKey.raidType == null)
                    return 0;
                else
                    return -1;
            }
            else {
                if (otherKey.raidType == null)
                    return 1;
                else
                    return raidType.compareTo(otherKey.raidType);
            }
        }

        @Override
        public String toString() {
            // The three parts are joined with colons, and a missing type prints as "null".
            return inSpire3PARInstanceKey.toString() + ":" + deviceType + ":" + raidType;
        }

        public InServ3PARInstance.Inspire3PARInstanceKey getInSpire3PARInstanceKey() {
            return inSpire3PARInstanceKey;
        }

        public PhysicalDisk.DeviceType getDeviceType() {
            return deviceType;
        }

        public LogicalDisk.RaidType getRaidType() {
            return raidType;
        }
    }
}
