/*
 * Models one device group under a Symmetrix instance as a "DeviceGroup" XML node, holding the
 * group name, the raw type string and the owning sym id, with a key built from the parent's key
 * plus name and type. Device membership is tracked twice: as plain device names and as resolved
 * device keys, and only the resolved keys are written out as DeviceRef children. cloneToModel
 * rebuilds the group inside another instance by resolving each stored name again against that
 * instance's devices. The nested Type enum turns a type string into a display label and falls back
 * to UNKNOWN.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Symmetrix device group class object.
 * 
 */
public final class SymmetrixDeviceGroup extends XMLNode<SymmetrixInstance> {

    /**
     * Type of device group.
     * RDF1 - displayed as R1
     * RDF2 - displayed as R2
     * UNKNOWN - the type string is missing or not recognised
     */
    public enum Type {
        RDF1("R1"),
        RDF2("R2"),
        UNKNOWN("Unknown");

        private final String displayStr;

        public String getDisplayStr() {
            return displayStr;
        }

        Type(String displayStr) {
            this.displayStr = displayStr;
        }

        /**
         * valueOf matches the constant name exactly and is case-sensitive, so "RDF1" gives RDF1,
         * while "R1" (the display string) or "rdf1" throw, are caught here, and give UNKNOWN, as
         * null does.
         */
        public static Type lookup(final String typeStr) {
            if (typeStr == null ) return UNKNOWN;
            try {
                return valueOf(typeStr);
            } catch (Exception exp) {
                return UNKNOWN;
            }
        }
    };

    private final String dgName;
    private final String dgType;
    private final String symId;
    private final SymKey key;

    /**
     * Constructor of SymmetrixDeviceGroup.
     *
     * @param parent parent node.
     * @param symId id of symmetrix
     * @param dgName device group name
     * @param dgType device group type
     */
    public SymmetrixDeviceGroup(final SymmetrixInstance parent, final String symId, final String dgName, final String dgType) {
        super(parent, "DeviceGroup");
        this.dgName = dgName;
        this.dgType = dgType;
        this.symId = symId;
        // A null parent gives the key a null instance key, and equals treats two null instance
        // keys as equal, so such keys match on name and type alone.
        this.key = new SymKey(parent != null? parent.getKey() : null, dgName, dgType);
        this.deviceRefNames = new TreeSet<>();
        this.deviceRefs = new TreeSet<>();
    }


    /**
     * Create a clone of this SymmetrixDeviceGroup in the SymmetrixInstance given.
     *
     * @throws SchemaException
     *             the schema exception
     */
    public SymmetrixDeviceGroup cloneToModel(final SymmetrixInstance model)
        throws SchemaException {

        // The copy keeps the same sym id, name and type, but its key is derived from the target
        // model's key, so it does not equal the source group's key.
        final SymmetrixDeviceGroup newGroup = new SymmetrixDeviceGroup(model, symId, dgName, dgType);

        // Every name is copied, but a device key is added only when the target model holds a
        // device with that name, so unmatched names stay in deviceRefNames and are never
        // marshalled.
        for (String refName : deviceRefNames) {
            newGroup.deviceRefNames.add(refName);
            final SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(model.getKey(), refName);
            final SymmetrixDevice device = model.getDevices().get(deviceKey);
            if (device != null) {
                newGroup.deviceRefs.add(device.getKey());
            }
        }
        return newGroup;
    }


    public String getDeviceGroupName() {
        return dgName;
    }

    public String getDeviceGroupType() {
        return dgType;
    }

    public String getSymId() {
        return symId;
    }

    /**
     * The getter returns this set itself, so callers fill membership by adding to it directly.
     */
    private final SortedSet<String> deviceRefNames;
    public SortedSet<String> getDeviceRefNames() {
        return deviceRefNames;
    }

    private final SortedSet<SymmetrixDevice.SymKey> deviceRefs;
    public SortedSet<SymmetrixDevice.SymKey> getDeviceRefs() {
        return deviceRefs;
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    /** {@inheritDoc} */
    @Override
    protected void marshallAttributes(final Writer writer) throws IOException,
            SchemaException {
        addAttribute(writer,"name",dgName);
        addAttribute(writer,"type",dgType);
    }

    @Override
    protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException {
        // The DeviceRefs wrapper is written only when at least one key resolved; each child
        // carries only the device name, not the instance part of the key.
        if (!deviceRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<DeviceRefs >").append(lineSeperator);
            for (SymmetrixDevice.SymKey key : deviceRefs) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("DeviceRef").append(' ');
                writer.append("DeviceName=\"").append(key.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</DeviceRefs >").append(lineSeperator);
        }
    }

    /**
     * The primary key to a SymmetrixDeviceGroup.
     */
    public final static class SymKey implements Key<SymKey> {

        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String dgName;
        private final String dgType;

        /**
         * Constructor.
         */
        public SymKey(final SymmetrixInstance.SymKey symmetrixInstanceKey, final String dgName, final String dgType) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.dgName = dgName;
            this.dgType = dgType;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getDeviceGroupName() {
            return dgName;
        }

        public String getDeviceGroupType() {
            return dgType;
        }

        /** {@inheritDoc} */
        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final SymKey that = (SymKey) o;

            // Each of the three parts is compared null-safely: two nulls are equal, and null
            // against non-null is unequal.
            if (symmetrixInstanceKey != null ? !symmetrixInstanceKey
                    .equals(that.symmetrixInstanceKey)
                    : that.symmetrixInstanceKey != null) {
                return false;
            }
            if (dgName != null ? !dgName.equals(that.dgName)
                    : that.dgName != null) {
                return false;
            }
            return !(dgType != null ? !dgType.equals(that.dgType)
                    : that.dgType != null);
        }

        /** {@inheritDoc} */
        @Override
        public final int hashCode() {
            // Mixes the same three fields that equals uses, so equal keys always hash alike.
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode()
                    : 0;
            result = 29 * result + (dgName != null ? dgName.hashCode() : 0);
            result = 29 * result + (dgType != null ? dgType.hashCode() : 0);
            return result;
        }

        /** {@inheritDoc} */
        @Override
        public int compareTo(final SymKey otherKey) {
            // Orders by name, then type, then instance key, so ("a","RDF2") sorts before
            // ("b","RDF1"); a null name or type here throws NullPointerException, while a null
            // instance key sorts before a non-null one.
            int i;
            i = dgName.compareTo(otherKey.dgName);
            if (i != 0) {
                return i;
            }
            i = dgType.compareTo(otherKey.dgType);
            if (i != 0) {
                return i;
            }
            return symmetrixInstanceKey != null ?
                    otherKey.symmetrixInstanceKey != null ? symmetrixInstanceKey
                            .compareTo(otherKey.symmetrixInstanceKey)
                            : 1
                    : otherKey.symmetrixInstanceKey != null ? -1
                    : 0;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            // Produces instanceKey:name:type, and calls toString on the instance key without a
            // null check.
            return symmetrixInstanceKey.toString() + ':' + dgName
                    + ':' + dgType;
        }
    }

}
