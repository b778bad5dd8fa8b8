/*
 * History object holding the host, share, storage and internal volume ids of one path; only the
 * share id has a setter, and equality and hashing are inherited from HistoryObject.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

public class NasPath extends HistoryObject {

    private static final long serialVersionUID = 1L;
    private long hostId;
    private long shareId;
    private long storageId;
    private long internalVolumeId;

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public long getHostId() {
        return hostId;
    }

    public long getStorageId() {
        return storageId;
    }

    public long getInternalVolumeId() {
        return internalVolumeId;
    }

}
