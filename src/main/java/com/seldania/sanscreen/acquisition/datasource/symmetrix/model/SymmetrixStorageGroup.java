/*
 * Models a storage group of a Symmetrix instance, identified by the instance key and a policy
 * name, holding the keys of its member devices, an optional SLO name and the names of its parent
 * groups. Callers fill the device and parent-name sets through the live sets returned by the
 * getters. On marshalling, the group writes its name, SLO name, parent-group flag and a
 * comma-joined parent list as attributes. After the base class's children it adds a Devices
 * element listing each device key by name.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public final class SymmetrixStorageGroup extends XMLNode<SymmetrixInstance> {
    private final SymKey key;
    /**
     * A TreeSet ordered by the device key's compareTo, so a device added twice is kept once and
     * devices are written in that order.
     */
    private final Set<SymmetrixDevice.SymKey> devices;
    private String sloName;
    /**
     * Boxed and starting as FALSE; setIsParentGroup can replace it with null.
     */
    private Boolean isParentGroup = Boolean.FALSE;
    /**
     * Sorted alphabetically so the marshalled list is stable: names added as "sg_b" and then
     * "sg_a" are written as "sg_a,sg_b".
     */
    private final Set<String> parentGroupNames = new TreeSet<>();

    protected SymmetrixStorageGroup(final SymmetrixInstance parent, final String policyName) {
        super(parent, "StorageGroup");
        this.key = new SymKey(parent.getKey(), policyName);
        this.devices = new TreeSet<>();
    }

    public String getPolicyName() {
        return getKey().getName();
    }

    /**
     * Returns the live set rather than a copy; adding keys through it is how devices join the
     * group.
     */
    public Set<SymmetrixDevice.SymKey> getDevices() {
        return devices;
    }

    public String getSloName() {
        return sloName;
    }

    public void setSloName(final String sloName) {
        this.sloName = sloName;
    }

    public Boolean isParentGroup() {
        return isParentGroup;
    }

    public void setIsParentGroup(final Boolean isParentGroup) {
        this.isParentGroup = isParentGroup;
    }

    public Set<String> getParentGroupNames() {
        return parentGroupNames;
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "name", getPolicyName());
        addAttribute(writer, "sloName", sloName);
        addAttribute(writer, "isParentGroup", isParentGroup);
        addAttribute(writer, "parentGroupNames", StringUtils.join(parentGroupNames, ','));
    }

    @Override
    protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);

        // When the group has no devices the Devices element is left out; otherwise each key
        // becomes one self-closing Device element, indented one level deeper than the wrapper.
        if (!devices.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<Devices>");
            writer.append(lineSeperator);
            for (SymmetrixDevice.SymKey deviceKey : devices) {
                addTabulation(writer, tabs+1);
                writer.append("<").append("Device").append(' ');
                writer.append("name=\"").append(deviceKey.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</Devices>");
            writer.append(lineSeperator);
        }
    }

    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String name;

        public SymKey(final SymmetrixInstance.SymKey symmetrixInstanceKey, final String name) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.name = name;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getName() {
            return name;
        }

        /**
         * Two null fields count as equal, and both fields take part, matching hashCode.
         */
        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SymKey that = (SymKey) o;

            if (symmetrixInstanceKey != null ? !symmetrixInstanceKey.equals(that.symmetrixInstanceKey) : that.symmetrixInstanceKey != null)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null)
                return false;
            return true;
        }

        @Override
        public final int hashCode() {
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0;
            // Uses 29 as the multiplier, with a null field contributing 0, over the same two
            // fields that equals compares.
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(SymKey otherKey) {
            // Orders by name before instance key, so groups sort by policy name across instances:
            // group "A" on one instance precedes group "B" on another whatever their instance
            // keys. A null instance key sorts before any non-null one and two nulls tie, but name
            // is dereferenced directly, so a null name throws NullPointerException.
            int i = name.compareTo(otherKey.name);
            if (i!=0)
                return i;
            return symmetrixInstanceKey != null ? (otherKey.symmetrixInstanceKey != null ? symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey)
                                                                                         : 1)
                                                : (otherKey.symmetrixInstanceKey != null ? -1 : 0);
        }

        @Override
        public String toString() {
            return symmetrixInstanceKey.toString() + ":" + name;
        }
    }
    private class DeviceDetails {
        final SymmetrixDevice.SymKey symDevKey;
        final String pdevName;
        final String deviceConfig;
        final String status;
        final Capacity capacity;

        private DeviceDetails(final SymmetrixDevice.SymKey symDevKey, final String pdevName, final String deviceConfig,
                              final String status, final Capacity capacity) {
            this.symDevKey = symDevKey;
            this.pdevName = pdevName;
            this.deviceConfig = deviceConfig;
            this.status = status;
            this.capacity = capacity;
        }

        public SymmetrixDevice.SymKey getSymDevKey() {
            return symDevKey;
        }

        public String getPdevName() {
            return pdevName;
        }

        public String getDeviceConfig() {
            return deviceConfig;
        }

        public String getStatus() {
            return status;
        }

        public Capacity getCapacity() {
            return capacity;
        }
    }
}
