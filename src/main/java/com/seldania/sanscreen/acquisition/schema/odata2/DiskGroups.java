/*
 * Keyed collection of DiskGroup nodes belonging to one Storage, indexed by DiskGroupKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * DiskGroups schema element.
 * <p/>
 */
public class DiskGroups extends NodeMap<Storage, DiskGroup.DiskGroupKey, DiskGroup> {
    DiskGroups(Storage parent) {
        super(parent);
    }
}
