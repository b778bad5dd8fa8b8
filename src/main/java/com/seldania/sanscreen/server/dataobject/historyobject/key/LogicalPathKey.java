/*
 * Base key for logical path history objects, identified by host, storage and volume ids, any of
 * which may be null. Subclasses supply only the concrete path class. Equality, hashing and the
 * string form all come from here.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.LogicalPath;

public abstract class LogicalPathKey<T extends LogicalPath> extends Key<T> {

    private static final long serialVersionUID = 1L;

    private Long hostId;
    private Long storageId;
    private Long volumeId;

    public LogicalPathKey(Class<T> hoClass, Long hostId, Long storageId, Long volumeId ) {
        super(hoClass);

        this.hostId = hostId;
        this.storageId = storageId;
        this.volumeId = volumeId;
    }

    public Long getHostId() {
        return hostId;
    }

    public Long getStorageId() {
        return storageId;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Checks instanceof against the base type and never consults the object class. Keys of two
        // different subclasses with the same three ids therefore compare equal.
        if (!(o instanceof LogicalPathKey)) return false;

        LogicalPathKey logicalPathKey = (LogicalPathKey) o;

        // Each id matches when both are null or both hold equal values. For example, (1,null,3)
        // equals (1,null,3) but not (1,2,3).
        return (hostId != null ? hostId.equals(logicalPathKey.hostId) : logicalPathKey.hostId == null) &&
                (storageId != null ? storageId.equals(logicalPathKey.storageId) : logicalPathKey.storageId == null) &&
                (volumeId != null ? volumeId.equals(logicalPathKey.volumeId) : logicalPathKey.volumeId == null);
    }

    @Override
    public int hashCode() {
        // Null ids hash as 0, so (null,null,null) hashes to 0. (1,null,null) goes 1, then 29, then
        // 29*29 = 841.
        int result = hostId != null ? hostId.hashCode() : 0;
        result = 29 * result + (storageId != null ? storageId.hashCode() : 0);
        result = 29 * result + (volumeId != null ? volumeId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LogicalPathKey{" +
                "hostId=" + hostId +
                ", storageId=" + storageId +
                ", volumeId=" + volumeId +
                '}';
    }
}
