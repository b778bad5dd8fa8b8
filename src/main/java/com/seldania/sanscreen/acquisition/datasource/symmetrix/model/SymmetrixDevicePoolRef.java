/*
 * Models one pool that a device belongs to, as a "Pool" child node under its device, and writes
 * the pool's allocation data as XML attributes. The node is identified by a composite key built
 * from the parent device's key plus the pool name. Only the key holds the name that is written.
 * Allocation figures are filled in through setters after construction and are read when the node
 * is marshalled.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixDevicePoolRef extends XMLNode<SymmetrixBaseDevice> {

    private final SymKey key;

    private Capacity allocated;

    private int allocPercent;

    private String tdevStatus;

    SymmetrixDevicePoolRef(SymmetrixDevice parent, String name) {
        super(parent, "Pool");
        // The pool name is stored only in the key, so getName reads it back from there.
        this.key = new SymKey(parent.getKey(), name);
    }

    public String getName() {
        return getKey().getName();
    }

    public Capacity getAllocated() {
        return allocated;
    }

    public void setAllocated(Capacity allocated) {
        this.allocated = allocated;
    }

    public int getAllocPercent() {
        return allocPercent;
    }

    public void setAllocPercent(int allocPercent) {
        this.allocPercent = allocPercent;
    }

    public String getTdevStatus() {
        return tdevStatus;
    }

    public void setTdevStatus(String tdevStatus) {
        this.tdevStatus = tdevStatus;
    }

    @Override
    public SymKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // alloc_tracks_mb is written only when an allocation was set, converted to MB on the 1024
        // base; pool_alloc_percent is always written, as 0 if it was never set.
        addAttribute(writer, "pool_name", getName());
        if(allocated != null){
            addAttribute(writer, "alloc_tracks_mb",  allocated.value(Capacity.Unit.MB_1024));
        }
        addAttribute(writer,"pool_alloc_percent",allocPercent);
        addAttribute(writer,"tdev_status",tdevStatus);
    }

    public static final class SymKey implements Key<SymKey> {

        private final SymmetrixDevice.SymKey deviceKey;
        private final String name;

        public SymKey(SymmetrixDevice.SymKey deviceKey, String name) {
            this.deviceKey = deviceKey;
            this.name = name;
        }

        public SymmetrixDevice.SymKey getDeviceKey() {
            return deviceKey;
        }

        public String getName() {
            return name;
        }

        /**
         * Two keys are equal when both the device key and the name match, with null equal only to
         * null; hashCode combines the same two fields, so the two stay consistent.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SymKey that = (SymKey) o;

            if (deviceKey != null ? !deviceKey.equals(that.deviceKey) : that.deviceKey != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = deviceKey != null ? deviceKey.hashCode() : 0;
            result = 29 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        /**
         * Orders by pool name first and only then by device, so pools that share a name on
         * different devices sort next to each other; both fields must be non-null here.
         */
        @Override
        public int compareTo(SymKey otherKey) {

            int i;

            i = name.compareTo(otherKey.name);
            if (i != 0) return i;

            return deviceKey.compareTo(otherKey.deviceKey);
        }

        @Override
        public String toString() {
            return deviceKey.toString()+':'+name;
        }
    }
}
