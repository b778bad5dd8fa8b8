/*
 * Models a disk group inside a storage resource pool as a "DiskGroup" node, holding capacity
 * totals, descriptive settings and references to member disks by key. The two capacity objects and
 * the disk key set are created in the constructor and never replaced, so callers change the group
 * through the objects its getters return. When the group is marshalled, its scalar settings become
 * attributes and its disk references become a nested DiskRefs list.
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

public class SymmetrixDiskGroupInfo extends XMLNode<SymmetrixStorageResourcePool> {

    private final String name;
    private final SymKey key;

    private final Capacity totalCapacity;
    private Integer groupNumber;
    private String technology;
    private final Capacity totalRawDiskCapacity;
    private String speed;
    private String status;

    /**
     * Stores keys rather than disk objects; because this is a HashSet, adding a key equal to one
     * already present has no effect.
     */
    private final Set<SymmetrixDisk.SymKey> symmetrixDisksRef;

    SymmetrixDiskGroupInfo(SymmetrixStorageResourcePool parent, String name) {
        super(parent, "DiskGroup");
        this.name = name;
        this.key = new SymKey(parent.getKey(), this.name);
        // Built once here; the fields are final, so the getters always return these same
        // instances.
        this.totalCapacity = Capacity.create();
        this.totalRawDiskCapacity=Capacity.create();
        this.symmetrixDisksRef=new HashSet<>();
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Integer getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(Integer groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public Capacity getTotalCapacity() {
        return totalCapacity;
    }



    public Capacity getTotalRawDiskCapacity() {
        return totalRawDiskCapacity;
    }

    public Set<SymmetrixDisk.SymKey> getSymmetrixDisksRef() {
        return symmetrixDisksRef;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "name", name);
        addAttribute(writer, "totalCapacity", totalCapacity);
        addAttribute(writer, "groupNumber", groupNumber);
        addAttribute(writer, "technology", technology);
        addAttribute(writer, "totalRawDiskCapacity", totalRawDiskCapacity);
        addAttribute(writer, "speed", speed);
        addAttribute(writer, "status", status);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {

        // Writes nothing when no disks are referenced, so a group without disks has no DiskRefs
        // element at all.
        if(!symmetrixDisksRef.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<DiskRefs ").append(">");
            writer.append(lineSeperator);
            // HashSet iteration order is not tied to insertion order, so DiskRef lines need not
            // follow the order in which disks were added; each line carries only the disk name,
            // not the instance or the external flag from the key.
            for(SymmetrixDisk.SymKey diskKey : symmetrixDisksRef){
                addTabulation(writer, tabs+1);
                writer.append("<").append("DiskRef").append(' ');
                // Two keys that differ only in the external flag give identical lines, e.g. both
                // written as DiskName="d5".
                writer.append("DiskName=\"").append(diskKey.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</DiskRefs ").append(">");
            writer.append(lineSeperator);
        }
    }

    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixStorageResourcePool.SymKey symmetrixSrpKey;
        private final String name;

        public SymKey(SymmetrixStorageResourcePool.SymKey symmetrixSrpKey, String name) {
            this.symmetrixSrpKey = symmetrixSrpKey;
            this.name = name;
        }

        /**
         * Returns the pool key this group key was built from.
         */
        public SymmetrixStorageResourcePool.SymKey getSymmetrixInstanceKey() {
            return symmetrixSrpKey;
        }

        public String getName() {
            return name;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SymKey that = (SymKey) o;

            // Equality uses the pool key and the name, with nulls matching only nulls, in step
            // with hashCode.
            if (symmetrixSrpKey != null ? !symmetrixSrpKey.equals(that.symmetrixSrpKey) : that.symmetrixSrpKey != null)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = symmetrixSrpKey != null ? symmetrixSrpKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        /**
         * Orders by group name first, then by pool key; a null pool key sorts before a non-null
         * one and two nulls compare equal, so ("g1", null) against ("g1", a pool key) gives -1.
         * The name must be non-null.
         */
        @Override
        public int compareTo(SymKey otherKey) {

            int i;

            i = name.compareTo(otherKey.name);
            if (i != 0) return i;

            return (symmetrixSrpKey!=null)
                    ?(otherKey.symmetrixSrpKey!=null)
                        ?symmetrixSrpKey.compareTo(otherKey.symmetrixSrpKey)
                        :1
                    : (otherKey.symmetrixSrpKey!=null)
                        ?-1
                        : 0;
        }

        @Override
        public String toString() {
            return symmetrixSrpKey.toString()+':'+name;
        }
    }
}
