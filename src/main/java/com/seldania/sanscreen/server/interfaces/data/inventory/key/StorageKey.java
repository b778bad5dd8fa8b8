/*
 * Identifies a storage by its identifier string alone. Two keys are equal when they are of the
 * same class and have an equal identifier, including when both identifiers are null.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.key;

/**
 * Identifies a storage by its identifier.
 */
public class StorageKey extends Key {

    private static final long serialVersionUID = 1L;

    private String identifier;

    public StorageKey() {
    }

    public StorageKey(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StorageKey that = (StorageKey) o;
        return java.util.Objects.equals(identifier, that.identifier);
    }

    @Override
    public int hashCode() {
        // Objects.hash over one value returns 31 plus that value's hash, so a null identifier
        // gives 31 and the result differs from identifier.hashCode().
        return java.util.Objects.hash(identifier);
    }
}
