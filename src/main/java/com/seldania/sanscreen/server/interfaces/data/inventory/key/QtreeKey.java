/*
 * Identifies a qtree by its storage id and identifier as a value key. Equality needs the same
 * class and both fields equal, with null allowed in either field.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.key;

/**
 * Identifies a qtree by its storage and identifier.
 */
public class QtreeKey extends Key {

    private static final long serialVersionUID = 1L;

    private Long storageId;
    private String identifier;

    public QtreeKey() {
    }

    public QtreeKey(Long storageId, String identifier) {
        this.storageId = storageId;
        this.identifier = identifier;
    }

    public Long getStorageId() {
        return storageId;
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
        QtreeKey that = (QtreeKey) o;
        // Example: (1, "a") equals (1, "a"), (1, "a") differs from (null, "a"), and two keys with
        // both fields null are equal.
        return java.util.Objects.equals(storageId, that.storageId) && java.util.Objects.equals(identifier, that.identifier);
    }

    @Override
    public int hashCode() {
        // The order matters: storageId is hashed before identifier.
        return java.util.Objects.hash(storageId, identifier);
    }
}
