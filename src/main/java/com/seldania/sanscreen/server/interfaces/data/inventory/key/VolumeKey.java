/*
 * Identifies a volume by its storage id and its name as a value key. Equality needs the same class
 * and equal values for both fields.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory.key;

/**
 * Identifies a volume by its storage and name.
 */
public class VolumeKey extends Key {

    private static final long serialVersionUID = 1L;

    private Long storageId;
    /**
     * The name is looked up within its storage, so the same name on two storages gives two
     * distinct keys.
     */
    private String name;

    public VolumeKey() {
    }

    public VolumeKey(Long storageId, String name) {
        this.storageId = storageId;
        this.name = name;
    }

    public Long getStorageId() {
        return storageId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VolumeKey that = (VolumeKey) o;
        return java.util.Objects.equals(storageId, that.storageId) && java.util.Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(storageId, name);
    }
}
