/*
 * Logical path key bound to FcLogicalPath. The host, storage and volume ids are passed to the
 * LogicalPathKey parent.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;

public class FcLogicalPathKey extends LogicalPathKey<FcLogicalPath> {

    private static final long serialVersionUID = 2759601728829659573L;

    public FcLogicalPathKey(Long hostId, Long storageId, Long volumeId) {
		super(FcLogicalPath.class, hostId, storageId, volumeId);
    }
}
