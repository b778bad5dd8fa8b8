/*
 * Logical path key bound to GenericLogicalPath. The host, storage and volume ids are passed to the
 * LogicalPathKey parent.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.path.GenericLogicalPath;

public class GenericLogicalPathKey extends LogicalPathKey<GenericLogicalPath> {

	public GenericLogicalPathKey(Long hostId, Long storageId, Long volumeId) {
		super(GenericLogicalPath.class, hostId, storageId, volumeId);
    }
}
