/*
 * Abstract key for logical path history objects, identified by host, storage and volume ids
 * together with the path class that the subclass passes in. Any of the three ids may be null, and
 * equals treats a null as matching only another null. Hashing mixes the ids with the multiplier
 * 29.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.LogicalPath;

public abstract class LogicalPathKey<T extends LogicalPath> extends Key<T> {
    private static final long serialVersionUID = 1L;

    private Long hostId;
    private Long storageId;
    private Long volumeId;

    /**
     * Stores the ids as given, without null checks; the subclass chooses which path class the key
     * refers to.
     */
    public LogicalPathKey(Class<T> hoClass, Long hostId, Long storageId, Long volumeId) {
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
        if (!(o instanceof LogicalPathKey)) return false;

        LogicalPathKey approveKey = (LogicalPathKey) o;

        return (hostId != null ? hostId.equals(approveKey.hostId) : approveKey.hostId == null) &&
                (storageId != null ? storageId.equals(approveKey.storageId) : approveKey.storageId == null) &&
                (volumeId != null ? volumeId.equals(approveKey.volumeId) : approveKey.volumeId == null);
    }

    @Override
    public int hashCode() {
        int result = (hostId != null ? hostId.hashCode() : 0);
        result = 29 * result + (storageId != null ? storageId.hashCode() : 0);
        // Ids 1, 2 and 3 give (1 * 29 + 2) * 29 + 3 = 902; a null id contributes 0 at its step.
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
