/*
 * Binds the host, storage and volume id triple to IscsiLogicalPath. All identity logic is
 * inherited from LogicalPathKey.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiLogicalPath;

public class IscsiLogicalPathKey extends LogicalPathKey<IscsiLogicalPath>{

    private static final long serialVersionUID = 1L;

    public IscsiLogicalPathKey(Long hostId, Long storageId, Long volumeId) {
        super(IscsiLogicalPath.class, hostId, storageId, volumeId);
    }
}
