/*
 * Marks a violation as going down. The constructor fixes the change type to VIOLATION_DOWN and
 * forwards every other argument, unchanged and in the same order, to ViolationChange.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

/**
 * A change event for a violation going down.
 * 
 */
public class ViolationDownChange extends ViolationChange {

	private static final long serialVersionUID = 1L;

	/**
	 * Public and empty, so an instance built this way has none of the fields or attributes that
	 * the full constructor sets.
	 */
	public ViolationDownChange() {
	}

	/**
	 * Constructor for ViolationChange objects.
	 */
	public ViolationDownChange(long time, String storageAlias, ObjectType storageObjectType, Long storageId, String volumeName, Long volumeId,
			String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId, Long pathId, int violationTypeId, String violationNote,
			String violationSeverity, boolean deferred) {
		super(ChangeType.VIOLATION_DOWN, time, storageAlias, storageObjectType, storageId, volumeName, volumeId, hostAlias, hostObjectType, hostIp,
				hostId, pathId, violationTypeId, violationNote, violationSeverity, deferred);
	}
}
