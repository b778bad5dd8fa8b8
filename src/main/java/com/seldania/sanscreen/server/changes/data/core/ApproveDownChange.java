/*
 * Concrete ApproveChange with no state or behaviour of its own; its full constructor forwards
 * every argument to ApproveChange, which stores the fields and adds the attributes.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.RedundancyType;

public class ApproveDownChange extends ApproveChange {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private ApproveDownChange() {}

	public ApproveDownChange(
			ChangeType changeType, long time,
			String storageAlias, ObjectType storageObjectType, Long storageId,
			String volumeName, Long volumeId,
			String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId,
			int hopsNumber,
			int hostPortRedundancy, int storagePortRedundancy, RedundancyType redundancyType,
			int shareVolumeScopeTypeId,
			Long approveId, String approveOwner) {
		// Arguments must keep the parameter order of the ApproveChange constructor; swapping the
		// two int redundancy counts would still compile but store each under the other's field and
		// attribute key.
		super(
				changeType, time,
				storageAlias, storageObjectType, storageId,
				volumeName, volumeId,
				hostAlias, hostObjectType, hostIp, hostId,
				hopsNumber,
				hostPortRedundancy, storagePortRedundancy, redundancyType,
				shareVolumeScopeTypeId,
				approveId, approveOwner
		);
	}

}
