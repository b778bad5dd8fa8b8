/*
 * Subclass of IscsiPathPolicyChange that adds no fields or behaviour of its own. Its public
 * constructor forwards all seventeen arguments unchanged and in the same order to the superclass
 * constructor, with iscsiPathPolicyOwner filling the owner position; callers must keep the storage
 * alias, object type, id order of the signature.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class IscsiPathPolicyUpChange extends IscsiPathPolicyChange {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private IscsiPathPolicyUpChange() {

	}

	public IscsiPathPolicyUpChange(ChangeType changeType, long time,
			String storageAlias, ObjectType storageObjectType, Long storageId,
			String volumeName, Long volumeId, String hostAlias,
			ObjectType hostObjectType, String hostIp, Long hostId,
			Long iscsiPathPolicyId, String iscsiPathPolicyOwner,
			int minNumberOfSessions, int minNumberOfConnections,
			String policySecurityRequired, String shareVolumeScopeTypeId) {
		super(changeType, time, storageAlias, storageObjectType, storageId,
				volumeName, volumeId, hostAlias, hostObjectType, hostIp,
				hostId, iscsiPathPolicyId, iscsiPathPolicyOwner,
				minNumberOfSessions, minNumberOfConnections,
				policySecurityRequired, shareVolumeScopeTypeId);
	}

}
