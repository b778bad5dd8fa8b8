/*
 * Value key that identifies a Disk by its storage id and identifier. equals, hashCode and toString
 * all use these two fields, which makes it fit to use as a map key.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Disk;

import java.util.Objects;

/**
 * Identifies a disk by its storage and identifier.
 */
public class DiskKey extends Key<Disk> {
    private static final long serialVersionUID = 1L;
    private final Long storageId;
    private final String identifier;

    public DiskKey(Long storageId, String identifier) {
        // Passes the keyed class to Key. The comparison below does not use it.
        super(Disk.class);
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
        if (this == o) return true;
        // instanceof also accepts subclasses of DiskKey.
        if (!(o instanceof DiskKey)) return false;
        DiskKey that = (DiskKey) o;
        // Objects.equals treats two nulls as equal, so keys that both have a null storageId still
        // match on identifier.
        return Objects.equals(storageId, that.storageId) && Objects.equals(identifier, that.identifier);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys always have equal hashes.
        return Objects.hash(storageId, identifier);
    }

    @Override
    public String toString() {
        return "DiskKey{" + "storageId=" + storageId + ", " + "identifier=" + identifier + '}';
    }
}
