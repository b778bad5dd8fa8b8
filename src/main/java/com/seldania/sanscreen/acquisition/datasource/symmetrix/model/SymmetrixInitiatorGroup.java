/*
 * Models an initiator group of a Symmetrix instance, keyed by the instance key plus the group
 * name, and owns one collection of initiators and one of devices. The getOrCreate methods look up
 * an entry by a key built from the group's key and the given WWN or device name. When the entry is
 * absent they add a new one, and in either case they return it, so repeated calls with the same
 * value yield the same object. Marshalling writes the groupName attribute and then the Initiators
 * and Devices collections.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixInitiatorGroup extends XMLNode<SymmetrixInstance> {
    private final SymKey key;
    /**
     * Both collections are created in the constructor with this group as parent, and nothing in
     * this class reassigns them, so the getters keep returning the same objects.
     */
    private SymmetrixInitiatorGroupInitiators initiators;
    private SymmetrixInitiatorGroupDevices devices;

    /**
     * The constructor argument is stored as the key's name, which getGroupName returns.
     */
    SymmetrixInitiatorGroup(SymmetrixInstance parent, String viewName) {
        super(parent, "SymInitiatorGroup");
        this.key = new SymKey(parent.getKey(), viewName);
        this.initiators = new SymmetrixInitiatorGroupInitiators(this);
        this.devices = new SymmetrixInitiatorGroupDevices(this);
    }

    public String getGroupName() {
        return getKey().getName();
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    public SymmetrixInitiatorGroupInitiators getInitiators() {
        return initiators;
    }

    public SymmetrixInitiatorGroupInitiator getOrCreateSymAccessInitiator(String wwn) throws SchemaException {
        // An existing initiator is returned unchanged, so a second call with the same WWN adds
        // nothing.
        SymmetrixInitiatorGroupInitiator.SymKey initiatorKey = new SymmetrixInitiatorGroupInitiator.SymKey(getKey(), wwn);
        SymmetrixInitiatorGroupInitiator initiator;
        if (initiators.containsKey(initiatorKey)) {
			initiator = initiators.get(initiatorKey);
		} else {
            initiator = new SymmetrixInitiatorGroupInitiator(this, wwn);
            initiators.add(initiator);
        }
        return initiator;
    }

    public SymmetrixInitiatorGroupDevices getDevices() {
        return devices;
    }

    public SymmetrixInitiatorGroupDevice getOrCreateDevice(String deviceName) throws SchemaException {
        new SymmetrixInitiatorGroupDevice(this, deviceName);
        // Same get-or-create lookup as for initiators, keyed by the group key plus the device
        // name.
        SymmetrixInitiatorGroupDevice.SymKey deviceKey = new SymmetrixInitiatorGroupDevice.SymKey(getKey(), deviceName);
        SymmetrixInitiatorGroupDevice device;
        if (devices.containsKey(deviceKey)) {
			device = devices.get(deviceKey);
		} else {
            device = new SymmetrixInitiatorGroupDevice(this, deviceName);
            devices.add(device);
        }
        return device;
    }

    /**
	 * @see XMLNode#marshallChildren(Writer, int)
	 */
    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Initiators are written before Devices, each under its own wrapper element.
        addAllChildrenUnderNode(writer, "Initiators", initiators.values(), tabs);
        addAllChildrenUnderNode(writer, "Devices", devices.values(), tabs);
    }

    /**
	 * @see XMLNode#marshallAttributes(Writer)
	 */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "groupName", getGroupName());
    }


    /**
     * Identity of an initiator group, made of the parent instance key plus the group name; it is
     * also the parent part of the initiator and device keys built above.
     */
    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixInstance.SymKey symmetrixInstanceKey;
        private final String name;

        public SymKey(SymmetrixInstance.SymKey symmetrixInstanceKey, String name) {
            this.symmetrixInstanceKey = symmetrixInstanceKey;
            this.name = name;
        }

        public SymmetrixInstance.SymKey getSymmetrixInstanceKey() {
            return symmetrixInstanceKey;
        }

        public String getName() {
            return name;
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
            if (name != null ? !name.equals(that.name) : that.name != null) {
				return false;
			}

            return true;
        }

        @Override
        public final int hashCode() {
            // The hash is 29 times the instance key hash plus the name hash, with nulls counting
            // as 0.
            int result = symmetrixInstanceKey != null ? symmetrixInstanceKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        /**
         * Orders by group name and then by instance key; both fields must be non-null here,
         * because compareTo is called on them directly.
         */
        public int compareTo(SymKey otherKey) {
            int i = this.name.compareTo(otherKey.name);
            if (i != 0) {
				return i;
			}
            return this.symmetrixInstanceKey.compareTo(otherKey.symmetrixInstanceKey);
        }

        @Override
        public String toString() {
            return symmetrixInstanceKey.toString() + ":" + name;
        }
    }
}
