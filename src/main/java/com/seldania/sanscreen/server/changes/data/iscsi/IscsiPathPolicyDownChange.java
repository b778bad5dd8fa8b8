/*
 * Concrete path-policy change with no state of its own; every field and attribute comes from the
 * IscsiPathPolicyChange constructor. The private no-argument constructor chains to the base's
 * protected one and so records nothing.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class IscsiPathPolicyDownChange extends IscsiPathPolicyChange
{
	private static final long	serialVersionUID	= 1L;

	@SuppressWarnings( "unused" )
	private IscsiPathPolicyDownChange()
	{
		// not used
	}

	public IscsiPathPolicyDownChange( ChangeType changeType, long time, String storageAlias, ObjectType storageObjectType, Long storageId,
			String volumeName, Long volumeId, String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId, Long iscsiPathPolicyId,
			String iscsiPolicyOwner, int minNumberOfSessions, int minNumberOfConnections, String policySecurityRequired, String shareVolumeScopeTypeId )
	{
		// All seventeen arguments pass through unchanged and in the same order, so the base
		// constructor's null and zero rules apply here too.
		super( changeType, time, storageAlias, storageObjectType, storageId, volumeName, volumeId, hostAlias, hostObjectType, hostIp, hostId,
				iscsiPathPolicyId, iscsiPolicyOwner, minNumberOfSessions, minNumberOfConnections, policySecurityRequired, shareVolumeScopeTypeId );
	}
}
