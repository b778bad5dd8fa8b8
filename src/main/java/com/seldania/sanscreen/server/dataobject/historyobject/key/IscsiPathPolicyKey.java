/*
 * Value key that identifies the iSCSI policy of one path by the host, storage and volume ids
 * together. All three ids take part in equals, hashCode and toString, so the same volume reached
 * from two different hosts gives two keys.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;

import java.util.Objects;

/**
 * Identifies the iSCSI policy of one path by its host, storage and volume.
 */
public class IscsiPathPolicyKey extends Key<IscsiPathPolicy> {
    private static final long serialVersionUID = 1L;
    private final Long hostId;
    private final Long storageId;
    private final Long volumeId;

    public IscsiPathPolicyKey(Long hostId, Long storageId, Long volumeId) {
        super(IscsiPathPolicy.class);
        // All three ids are boxed and may be null. The key stores them unchecked and never changes
        // them.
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
        if (!(o instanceof IscsiPathPolicyKey)) return false;
        IscsiPathPolicyKey that = (IscsiPathPolicyKey) o;
        // Every id must match. For example, host 1, storage 2, volume 3 is not equal to host 1,
        // storage 2, volume 4.
        return Objects.equals(hostId, that.hostId) && Objects.equals(storageId, that.storageId) && Objects.equals(volumeId, that.volumeId);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the same three ids, so equal keys always hash alike.
        return Objects.hash(hostId, storageId, volumeId);
    }

    @Override
    public String toString() {
        return "IscsiPathPolicyKey{" + "hostId=" + hostId + ", " + "storageId=" + storageId + ", " + "volumeId=" + volumeId + '}';
    }
}
