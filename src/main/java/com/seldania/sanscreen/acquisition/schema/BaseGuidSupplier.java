/*
 * Gives every GUID supplier value semantics built only on get(): equals, hashCode and toString all
 * read the current GUID, so a subclass supplies nothing else.
 */
package com.seldania.sanscreen.acquisition.schema;

/**
 * Base of the GUID suppliers: two suppliers are equal when they supply the same GUID, and a
 * supplier prints as its GUID.
 */
public abstract class BaseGuidSupplier implements GuidSupplier {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any GuidSupplier can compare equal, whatever its class, and two null GUIDs count as
        // equal.
        if (!(o instanceof GuidSupplier)) {
            return false;
        }
        return java.util.Objects.equals(get(), ((GuidSupplier) o).get());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(get());
    }

    @Override
    public String toString() {
        return get();
    }
}
