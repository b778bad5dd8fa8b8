/*
 * Value key that identifies a StorageNode by its uuid alone. equals, hashCode and toString use
 * only the uuid.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNode;

import java.util.Objects;

/**
 * Identifies a storage node by its uuid.
 */
public class StorageNodeKey extends Key<StorageNode> {
    private static final long serialVersionUID = 1L;
    private final String uuid;

    public StorageNodeKey(String uuid) {
        super(StorageNode.class);
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StorageNodeKey)) return false;
        StorageNodeKey that = (StorageNodeKey) o;
        // The uuid is compared as an exact string. Two keys that both have a null uuid are equal.
        return Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        // Objects.hash of the single uuid, consistent with equals.
        return Objects.hash(uuid);
    }

    @Override
    public String toString() {
        return "StorageNodeKey{" + "uuid=" + uuid + '}';
    }
}
