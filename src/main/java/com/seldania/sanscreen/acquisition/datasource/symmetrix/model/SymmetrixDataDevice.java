/*
 * Models a device that belongs to a device pool and is identified by the pool's key plus its own
 * name. It is built with meta type Data and attached to the pool's parent instance for
 * marshalling. Its SymKey supplies equality, hashing and ordering so that these devices can be
 * held in keyed and sorted collections.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.ObjectUtils;

public class SymmetrixDataDevice extends SymmetrixBaseDevice {
    private final SymKey key;

    /**
     * The pool's parent instance becomes the XML parent, and the key joins the pool's key with the
     * name.
     */
    SymmetrixDataDevice(SymmetrixDevicePool parent, String name) {
        super(parent.getParent(), MetaType.Data);
        key = new SymKey(parent.getKey(), name);
    }

    @Override
    public String getName() {
        return key.getName();
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    /**
     * Adds nothing to the attributes the base class writes.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
    }

    public static final class SymKey implements Key<SymKey> {
        private final SymmetrixDevicePool.SymKey devicePoolKey;
        private final String name;

        public SymKey(SymmetrixDevicePool.SymKey devicePoolKey, String name) {
            this.devicePoolKey = devicePoolKey;
            this.name = name;
        }

        public SymmetrixDevicePool.SymKey getDevicePoolKey() {
            return devicePoolKey;
        }

        public String getName() {
            return name;
        }

        /**
         * Two keys are equal when both the pool key and the name match, with null parts treated as
         * equal to each other.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SymKey)) return false;

            SymKey that = (SymKey) o;

            if (!ObjectUtils.equals(devicePoolKey, that.devicePoolKey)) return false;
            if (!ObjectUtils.equals(name, that.name)) return false;
            return true;
        }

        /**
         * Hashes the same two parts that equals compares, so equal keys get equal hashes.
         */
        @Override
        public final int hashCode() {
            int result = devicePoolKey != null ? devicePoolKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        /**
         * Orders by name first and by pool key only on a tie, so name "0A1" in pool P2 sorts
         * before "0B0" in pool P1. A null name or pool key throws NullPointerException here.
         */
        @Override
        public int compareTo(SymKey otherKey) {
            int i = name.compareTo(otherKey.name);
            if (i != 0)
                return i;
            return devicePoolKey.compareTo(otherKey.devicePoolKey);
        }

        /**
         * Gives the pool key's text, a colon, then the name.
         */
        @Override
        public String toString() {
            return devicePoolKey.toString() + ":" + name;
        }
    }
}
