/*
 * Concrete logical-path change with no state of its own. Every field and attribute comes from the
 * IscsiLogicalPathChange constructor it forwards to.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class IscsiLogicalPathUpChange extends IscsiLogicalPathChange
{
	private static final long	serialVersionUID	= 1L;

	@SuppressWarnings( "unused" )
	private IscsiLogicalPathUpChange()
	{
		// not used
	}

	public IscsiLogicalPathUpChange( ChangeType changeType, long time, String storageAlias, ObjectType storageObjectType, Long storageId,
			String volumeName, Long volumeId, String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId, Long iscsiLogicalPathId )
	{
		// The twelve arguments pass through unchanged and in order, so the base constructor's null
		// rules decide which attributes appear.
		super( changeType, time, storageAlias, storageObjectType, storageId, volumeName, volumeId, hostAlias, hostObjectType, hostIp, hostId,
				iscsiLogicalPathId );
	}
}
