package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

/**
 * The enum value of disk role.
 *
 */
public enum DiskRoleType {
    /**
     * Compared with equals in Disk.update, so a stored role must be non-null.
     */
    DATA,
    PARITY,
    DPARITY,
    MIXED,
    SPARE,
    UNALLOCATED,
    FAULTY,
    OTHER
}
