/*
 * Identifies an InternalVolume history object by storage id and volume identifier, and rejects
 * either when null at construction. Equality and hashing use this pair. toGuid renders the same
 * pair as a "storageId:identifier" string, and the static overload builds that string without a
 * key instance.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolume;

import java.io.Serializable;
import java.util.Objects;

public class InternalVolumeKey extends Key<InternalVolume> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long storageId;
    private final String identifier;

    public InternalVolumeKey(Long storageId, String identifier) {
        super(InternalVolume.class);
        // checkNotNull throws NullPointerException on null, so every instance has both fields set
        // and equals and hashCode need no null handling.
        this.storageId = Preconditions.checkNotNull(storageId);
        this.identifier = Preconditions.checkNotNull(identifier);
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
        // Compares exact classes, so a subclass instance with equal fields is still not equal.
        if (o == null || getClass() != o.getClass()) return false;

        InternalVolumeKey key = (InternalVolumeKey) o;

        return storageId.equals(key.storageId) && identifier.equals(key.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(storageId, identifier);
    }

    @Override
    public String toString() {
        return "InternalVolumeKey{" +
                "storageId=" + storageId +
                ", identifier='" + identifier + '\'' +
                '}';
    }

    @Override
    public String toGuid() {
        return toGuid(storageId, identifier);
    }

    public static String toGuid(Long storageId, String identifier) {
        Preconditions.checkNotNull(storageId);
        Preconditions.checkNotNull(identifier);
        // For storage id 42 and identifier "vol7" the guid is "42:vol7". The identifier is
        // appended as is, with no escaping.
        return storageId + ":" + identifier;
    }
}
