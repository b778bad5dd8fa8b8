/*
 * Keyed collection of Disk nodes belonging to one Storage, indexed by DiskKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Disks schema element.
 * <p/>
 */
public class Disks extends NodeMap<Storage, Disk.DiskKey, Disk> {
    Disks(Storage parent) {
        super(parent);
    }
}
