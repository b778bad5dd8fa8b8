/*
 * Concrete logical-path change with no state of its own. Every field and attribute comes from the
 * IscsiLogicalPathChange constructor it forwards to.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class IscsiLogicalPathDownChange extends IscsiLogicalPathChange
{
	private static final long	serialVersionUID	= 1L;

	@SuppressWarnings( "unused" )
	private IscsiLogicalPathDownChange()
	{
		// not used
	}

	public IscsiLogicalPathDownChange( ChangeType changeType, long time, String storageAlias, ObjectType storageObjectType, Long storageId,
			String volumeName, Long volumeId, String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId, Long iscsiLogicalPathId )
	{
		// The twelve arguments pass through unchanged and in the same order, with
		// storageObjectType before storageId, so the base's null rules apply.
		super( changeType, time, storageAlias, storageObjectType, storageId, volumeName, volumeId, hostAlias, hostObjectType, hostIp, hostId,
				iscsiLogicalPathId );
	}
}
