/*
 * Identifies an approval path object by host, storage and volume ids, each possibly null, and
 * binds the key to the Approve class. Equality compares all three ids, with a null matching only
 * another null. Hashing mixes the ids with the multiplier 29.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;

public class ApproveKey extends Key<Approve> {
    private static final long serialVersionUID = 1L;

    private Long hostId;
    private Long storageId;
    private Long volumeId;

    public ApproveKey(Long hostId, Long storageId, Long volumeId) {
        super(Approve.class);

        this.hostId = hostId;
        this.storageId = storageId;
        this.volumeId = volumeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApproveKey)) return false;

        ApproveKey approveKey = (ApproveKey) o;

        return (hostId != null ? hostId.equals(approveKey.hostId) : approveKey.hostId == null) &&
                (storageId != null ? storageId.equals(approveKey.storageId) : approveKey.storageId == null) &&
                (volumeId != null ? volumeId.equals(approveKey.volumeId) : approveKey.volumeId == null);
    }

    @Override
    public int hashCode() {
        int result = (hostId != null ? hostId.hashCode() : 0);
        result = 29 * result + (storageId != null ? storageId.hashCode() : 0);
        // For host 4, storage 0 and volume 1 the hash is (4 * 29 + 0) * 29 + 1 = 3365; a null
        // storage id would also add 0.
        result = 29 * result + (volumeId != null ? volumeId.hashCode() : 0);

        return result;
    }
}
