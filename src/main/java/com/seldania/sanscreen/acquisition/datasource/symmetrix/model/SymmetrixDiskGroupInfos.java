/*
 * Collects the disk group infos of one SymmetrixStorageResourcePool, each filed under the key the
 * info supplies.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixDiskGroupInfos extends NodeMap<SymmetrixStorageResourcePool, SymmetrixDiskGroupInfo.SymKey, SymmetrixDiskGroupInfo> {

    /**
     * Package-private, so only classes in this model package can create it.
     */
    SymmetrixDiskGroupInfos(SymmetrixStorageResourcePool parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixDiskGroupInfo diskGroupInfo) {
        // Keyed by the group's own key.
        return put(diskGroupInfo.getKey(), diskGroupInfo) == null;
    }
}
