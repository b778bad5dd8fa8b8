/*
 * Identifies an internal volume by its storage id and an identifier string. Both are rejected with
 * a NullPointerException at construction, so equals and hashCode can dereference them without
 * checks. The fields are final, and the key can also be flattened into a GUID string made of the
 * storage id, a colon and the identifier.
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
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InternalVolumeKey key = (InternalVolumeKey) o;
        return storageId.equals(key.storageId) &&
                identifier.equals(key.identifier);
    }

    @Override
    public int hashCode() {
        // Objects.hash yields 31 * (31 + storage id hash) + identifier hash, which is consistent
        // with equals on the same two fields.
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
        return InternalVolumeKey.toGuid(storageId, identifier);
    }

    /**
     * Checks for null again because this static form can be called without building a key; storage
     * id 12 and identifier "v1" give "12:v1".
     */
    public static String toGuid(Long storageId, String identifier) {
        Preconditions.checkNotNull(storageId);
        Preconditions.checkNotNull(identifier);
        // The leading empty string forces string concatenation; without it, the Long and the char
        // ':' would be added together as numbers.
        return "" + storageId + ':' + identifier;
    }

}
