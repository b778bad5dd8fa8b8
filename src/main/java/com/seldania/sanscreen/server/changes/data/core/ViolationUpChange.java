/*
 * Marks a violation as going up. The constructor fixes the change type to VIOLATION_UP and
 * forwards every other argument, unchanged and in the same order, to ViolationChange.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

/**
 * A change event for a violation going up.
 * 
 */
public class ViolationUpChange extends ViolationChange {

	private static final long serialVersionUID = 1L;

	/**
	 * Private and empty, so code outside this class cannot make an instance without the values the
	 * full constructor stores.
	 */
	@SuppressWarnings("unused")
	private ViolationUpChange() {
	}

	/**
	 * Constructor for ViolationChange objects.
	 */
	public ViolationUpChange(long time, String storageAlias, ObjectType storageObjectType, Long storageId, String volumeName, Long volumeId,
			String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId, Long pathId, int violationTypeId, String violationNote,
			String violationSeverity, boolean deferred) {
		super(ChangeType.VIOLATION_UP, time, storageAlias, storageObjectType, storageId, volumeName, volumeId, hostAlias, hostObjectType, hostIp,
				hostId, pathId, violationTypeId, violationNote, violationSeverity, deferred);
	}
}
