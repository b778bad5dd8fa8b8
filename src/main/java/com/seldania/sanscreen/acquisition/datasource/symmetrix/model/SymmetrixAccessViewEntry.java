/*
 * Represents one device mapping inside an access view as a DeviceEntry XML node whose identity
 * lives entirely in its SymKey: parent view key, LUN, port (director) WWN, device reference and
 * initiator group. The getters read back from that key, and marshallAttributes writes each part,
 * plus the sorted hostWWNs set, as attributes. SymmetrixAccessView.getOrCreateEntry builds an
 * identical key to look up an existing entry before it constructs a new one.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.ObjectUtils;

public class SymmetrixAccessViewEntry extends XMLNode<SymmetrixAccessView> {

    private final SymKey key;
    /**
     * Sorted and free of duplicates; written out as one attribute through ParseUtils.toStringList.
     */
    private final SortedSet<String> hostWWNs = new TreeSet<>();

    SymmetrixAccessViewEntry(SymmetrixAccessView parent, int lun, String portWWN, SymmetrixDevice.SymKey deviceRef, String initiatorGroupName) {
        super(parent, "DeviceEntry");
        // Built from the same inputs that SymmetrixAccessView.getOrCreateEntry uses for its lookup
        // key, so the stored entry is found again under that key.
        key = new SymKey(parent.getKey(), lun, portWWN, deviceRef, initiatorGroupName);
    }

    public int getLun() {
        return key.getLun();
    }

    /**
     * The port WWN is held in the key as directorWWN; both names refer to the same value.
     */
    public String getPortWWN() {
        return key.getDirectorWWN();
    }

    public SymmetrixDevice.SymKey getDeviceRef() {
        return key.getDeviceRef();
    }

    public String getInitiatorGroupName() {
        return key.getInitiatorGroupName();
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "lun", getLun());
        addAttribute(writer, "portWWN", getPortWWN());
        // The deviceRef attribute is skipped when no device is known, and otherwise carries only
        // the device key's name.
        if (getDeviceRef() != null)
            addAttribute(writer, "deviceRef", getDeviceRef().getName());
        addAttribute(writer, "initiatorGroupName", getInitiatorGroupName());
        addAttribute(writer, "hostWWNs", ParseUtils.toStringList(hostWWNs));
    }

    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixAccessView.SymKey symAccessKey;
        private final int lun;
        private final String directorWWN;
        private final SymmetrixDevice.SymKey deviceRef;
        private final String initiatorGroupName;

        public SymKey(SymmetrixAccessView.SymKey symAccessKey, int lun, String directorWWN, SymmetrixDevice.SymKey deviceRef, String initiatorGroupName) {
            this.symAccessKey = symAccessKey;
            this.lun = lun;
            this.directorWWN = directorWWN;
            this.deviceRef = deviceRef;
            this.initiatorGroupName = initiatorGroupName;
        }

        public SymmetrixAccessView.SymKey getSymAccessKey() {
            return symAccessKey;
        }

        public int getLun() {
            return lun;
        }

        public String getDirectorWWN() {
            return directorWWN;
        }

        public SymmetrixDevice.SymKey getDeviceRef() {
            return deviceRef;
        }

        public String getInitiatorGroupName() {
            return initiatorGroupName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof SymKey))
                return false;
            SymKey symKey = (SymKey) o;
            // ObjectUtils.equals treats two nulls as equal, so keys that lack a device or a group
            // still match each other.
            if (!ObjectUtils.equals(deviceRef, symKey.deviceRef))
                return false;
            if (!ObjectUtils.equals(directorWWN, symKey.directorWWN))
                return false;
            if (lun != symKey.lun)
                return false;
            if (!ObjectUtils.equals(symAccessKey, symKey.symAccessKey))
                return false;
            return ObjectUtils.equals(initiatorGroupName, symKey.initiatorGroupName);
        }

        @Override
        public int hashCode() {
            // Combines the same five fields that equals compares, with nulls hashing to 0, so
            // equal keys always produce equal hashes.
            int result = symAccessKey != null ? symAccessKey.hashCode() : 0;
            result = 31 * result + lun;
            result = 31 * result + (directorWWN != null ? directorWWN.hashCode() : 0);
            result = 31 * result + (deviceRef != null ? deviceRef.hashCode() : 0);
            result = 31 * result + (initiatorGroupName != null ? initiatorGroupName.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(SymKey otherKey) {
            // Sort order is device, LUN, port WWN, group, then view; ObjectUtils.compare ranks
            // null before any value, so entries without a device sort first.
            int i = ObjectUtils.compare(deviceRef, otherKey.deviceRef);
            if (i != 0)
                return i;
            // An explicit comparison avoids subtraction overflow; for example, Integer.MIN_VALUE
            // against 1 still yields -1.
            if (lun != otherKey.lun)
                return lun < otherKey.lun ? -1 : 1;
            i = ObjectUtils.compare(directorWWN, otherKey.directorWWN);
            if (i != 0)
                return i;
            i = ObjectUtils.compare(initiatorGroupName, otherKey.initiatorGroupName);
            if (i != 0)
                return i;
            return ObjectUtils.compare(symAccessKey, otherKey.symAccessKey);
        }

        @Override
        public String toString() {
            // The view key text is followed directly by the device name, then the colon-separated
            // LUN, port WWN and group; when no device is set the text null appears in its place.
            return symAccessKey.toString() + (deviceRef != null ? deviceRef.getName() : null) + ":" + lun + ":" + directorWWN + ":" + initiatorGroupName;
        }
    }
}
