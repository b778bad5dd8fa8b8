/*
 * Represents one member of a meta device, sharing the base device attributes but keyed by the
 * owning meta device's key plus the member name. A member is built through its meta device and
 * attached to the same Symmetrix instance. Most members take their cylinders from the base class,
 * but the member named like its meta device derives its count from the meta total, and rank is
 * written only once it has been set.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Note that concatenated hypers are represented as self-referencing member.  In these cases, the head device itself
 * is a member of the device.
 */
public class SymmetrixMemberDevice extends SymmetrixBaseDevice {
    private final SymKey key;
    private final SymmetrixMetaDevice metaDevice;
    /**
     * Negative means no rank yet; marshallAttributes skips the rank attribute in that state.
     */
    private int rank = -1;

    SymmetrixMemberDevice(SymmetrixMetaDevice parent, String name) {
        // The base device is attached to the meta device's Symmetrix instance, not to the meta
        // device itself.
        super(parent.getParent(), MetaType.Member);
        key = new SymKey(parent.getKey(), name);
        metaDevice = parent;
    }

    @Override
    public String getName() {
        return key.getName();
    }

    public SymmetrixMetaDevice getMetaDevice() {
        return metaDevice;
    }

    /**
     * Throws NullPointerException until setRank has stored a value of zero or more.
     */
    public int getRank() {
        if (rank < 0) throw new NullPointerException("Undefined rank");
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public Integer getCylinders() {
        // Example: a meta total of 100 cylinders and two other members with 30 and 20 give the
        // head member 50; members with null cylinders are left out of the subtraction, and a null
        // meta total gives null.
        if (getName().equals(metaDevice.getName())) {
            if (metaDevice.getCylinders() == null) return null;

            //special case: concatenated hypers.  Meta device cylinders has all the cylinders.  For the head,
            //subtract all the other devices from it
            int totalCylinders = metaDevice.getCylinders();

            for (SymmetrixMemberDevice member : metaDevice.getMemberDevices().values()) {
                if (!member.getName().equals(getName())) {
                    if (member.getCylinders() != null) {
                        totalCylinders -= member.getCylinders();
                    }
                }
            }

            return totalCylinders;
        } else {
            return super.getCylinders();
        }
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);

        if (rank >= 0) {
            addAttribute(writer, "rank", rank);
        }
    }

    /**
     * Equality and hashing are null-safe for both parts, while compareTo orders by member name
     * first, then meta device key, and needs both non-null.
     */
    public static final class SymKey implements Key<SymKey> {

        private final SymmetrixDevice.SymKey metaDeviceKey;
        private final String name;

        public SymKey(SymmetrixDevice.SymKey metaDeviceKey, String name) {
            this.metaDeviceKey = metaDeviceKey;
            this.name = name;
        }

        public SymmetrixDevice.SymKey getMetaDeviceKey() {
            return metaDeviceKey;
        }

        public String getName() {
            return name;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SymKey)) return false;

            SymKey that = (SymKey) o;

            if (!ObjectUtils.equals(metaDeviceKey, that.metaDeviceKey)) return false;
            if (!StringUtils.equals(name, that.name)) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result;
            result = (metaDeviceKey != null ? metaDeviceKey.hashCode() : 0);
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(SymKey otherKey) {
            int i = name.compareTo(otherKey.name);
            if (i != 0) return i;

            return metaDeviceKey.compareTo(otherKey.metaDeviceKey);
        }

        @Override
        public String toString() {
            // Appends the member name to the meta device key's string with a colon between them.
            return metaDeviceKey.toString() + ":" + name;
        }
    }
}
