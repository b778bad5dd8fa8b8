package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

/**
 * The enum value of disk status.
 * 
 */
public enum DiskStatusType {
    /**
     * Compared with equals in Disk.update, so a stored status must be non-null.
     */
    NORMAL,
    FAILED,
    QUESTIONABLE,
    ZEROING,
    COPYING,
    PENDING,
    PARTNER,
    RECONSTRUCTING,
    OTHER
}
