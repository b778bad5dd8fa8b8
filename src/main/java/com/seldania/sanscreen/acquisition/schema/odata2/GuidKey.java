/*
 * Abstract key over a non-null GUID string that is also its own GuidSupplier: get and toString
 * return the GUID, and compareTo, equals and hashCode use it directly.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import java.io.Serializable;
import java.util.Objects;

import com.seldania.sanscreen.acquisition.schema.GuidSupplier;
import com.seldania.sanscreen.acquisition.schema.Key;

/**
 * A key that is a GUID string. Keys are equal when they are of the same class and hold the same
 * GUID; they sort by GUID, and the GUID is their text form.
 */
public abstract class GuidKey implements Key<GuidKey>, GuidSupplier, Serializable {

    private static final long serialVersionUID = 1L;

    private final String guid;

    protected GuidKey(String guid) {
        // Rejecting null here lets the other methods call String methods on guid without null
        // checks.
        this.guid = Objects.requireNonNull(guid);
    }

    @Override
    public String get() {
        return guid;
    }

    @Override
    public int compareTo(GuidKey other) {
        return guid.compareTo(other.guid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class, so keys of two different subclasses holding the same GUID are unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return guid.equals(((GuidKey) o).guid);
    }

    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    @Override
    public String toString() {
        return guid;
    }
}
