package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

/**
 * The enum value of disk type.
 * 
 */
@Deprecated
public enum DiskType {
    /**
     * Still stored in Disk.typeEnum and compared in Disk.update despite being deprecated.
     */
    ATA,
    FATA,
    SATA,
    SATA2,
    SATA3,
    FC,
    SAS,
    SSD,
    OTHER
}
