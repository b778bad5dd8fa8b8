/*
 * Gives an existing Change its own type for a storage node to volume link coming up, passing it to
 * Change.
 */
package com.seldania.sanscreen.server.changes.data.storageNode;

import com.seldania.sanscreen.server.changes.Change;

public class StorageNodeToVolumeUpChange extends Change
{
    private static final long serialVersionUID = 1L;

    private StorageNodeToVolumeUpChange() {}

    public StorageNodeToVolumeUpChange(final Change change)
    {
        super(change);
    }
}
