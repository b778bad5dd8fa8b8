/*
 * Fixed set of operational states reported for a disk.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

public enum DiskStatusType {
    NORMAL, FAILED, QUESTIONABLE, ZEROING, COPYING, PENDING, PARTNER, RECONSTRUCTING, OTHER

}
