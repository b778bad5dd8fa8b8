/*
 * Base for violation events that describe a path between a host and a storage volume, along with
 * the violation's type, note, severity and whether it is deferred. The constructor hands the
 * change type and time to Change, then runs one store call per value. Each store call sets a field
 * and usually mirrors it as an attribute. Endpoint pairs are added only when both parts are
 * non-null, and the note and severity only when non-null. The id, type and state attributes are
 * always added.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

/**
 * An abstract base class for violation change events.
 * 
 */
public abstract class ViolationChange extends Change {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept alongside the time given to the parent; getTime returns this copy.
	 */
	private long time;

	// pass-through from constructor:
	private Long storageId;
	private String storageAlias;
	private ObjectType storageObjectType;
	private String volumeName;
	private Long volumeId;
	private String hostAlias;
	private ObjectType hostObjectType;
	private String hostIp;
	private Long hostId;
	private Long violationId;
	private int violationTypeId;
	private String violationNote;
	private String violationSeverity;
	private boolean deferred;

	/**
	 * Leaves every field unset. Only the full constructor runs the store calls that fill the
	 * fields and attributes.
	 */
	protected ViolationChange() {
	}

	public ViolationChange(ChangeType changeType, long time, String storageAlias, ObjectType storageObjectType, Long storageId, String volumeName,
			Long volumeId, String hostAlias,
			ObjectType hostObjectType, String hostIp, Long hostId, Long pathId, int violationType, String violationNote, String violationSeverity,
			boolean deferred) {
		super(changeType, time);

		this.time = time;
		storeStorageAliasId(storageAlias, storageId);
		storeStorageObjectType(storageObjectType);
		storeVolumeNameId(volumeName, volumeId);
		storeHostAliasId(hostAlias, hostId);
		storeHostObjectType(hostObjectType);
		storeHostIp(hostIp);
		// The pathId argument becomes the violation id, so getViolationId returns the path id the
		// caller passed.
		storeViolationId(pathId);
		storeViolationTypeId(violationType);
		storeViolationNote(violationNote);
		storeViolationSeverity(violationSeverity);
		storeState(deferred);
	}

	@Override
	public long getTime() {
		return time;
	}

	public Long getStorageId() {
		return storageId;
	}

	public String getStorageAlias() {
		return storageAlias;
	}

	private void storeStorageAliasId(String storageAlias, Long storageId) {
		this.storageAlias = storageAlias;
		this.storageId = storageId;

		// inject destMainDevice properties
		if (storageAlias != null && storageId != null) {
			addAttribute("destMainDevice", storageAlias, storageId, "pathTargetDevice");
		}
	}

	public ObjectType getStorageObjectType() {
		return storageObjectType;
	}

	private void storeStorageObjectType(ObjectType storageObjectType) {
		this.storageObjectType = storageObjectType;

		// inject targetDevice properties
		if (storageObjectType != null) {
			addAttribute("destMainDevice.deviceType", storageObjectType, "pathTargetDeviceType");
		}
	}

	public String getVolumeName() {
		return volumeName;
	}

	private void storeVolumeNameId(String volumeName, Long volumeId) {
		this.volumeName = volumeName;
		this.volumeId = volumeId;

		// inject volume properties
		if (volumeName != null && volumeId != null) {
			addAttribute("changePath", volumeName, volumeId, "volume");
		}
	}

	public Long getVolumeId() {
		return volumeId;
	}

	public String getHostAlias() {
		return hostAlias;
	}

	private void storeHostAliasId(String hostAlias, Long hostId) {
		this.hostAlias = hostAlias;
		this.hostId = hostId;

		// inject sourceDevice properties
		if (hostAlias != null && hostId != null) {
			addAttribute("srcMainDevice", hostAlias, hostId, "pathSourceDevice");
		}
	}

	public ObjectType getHostObjectType() {
		return hostObjectType;
	}

	private void storeHostObjectType(ObjectType hostObjectType) {
		this.hostObjectType = hostObjectType;

		if (hostObjectType != null) {
			addAttribute("srcMainDevice.deviceType", hostObjectType, "pathSourceDeviceType");
		}
	}

	public String getHostIp() {
		return hostIp;
	}

	private void storeHostIp(String hostIp) {
		this.hostIp = hostIp;

		// The IP attribute is added on its own, whether or not the host alias and id were present.
		if (hostIp != null) {
			addAttribute("srcMainDevice.IP", hostIp, "pathSourceDeviceIp");
		}
	}

	public Long getHostId() {
		return hostId;
	}

	public Long getViolationId() {
		return violationId;
	}

	private void storeViolationId(Long violationId) {
		this.violationId = violationId;

		// inject path properties
		addAttribute("pathId", String.valueOf(violationId), "violationId");
	}

	public int getViolationTypeId() {
		return violationTypeId;
	}

	private void storeViolationTypeId(int violationTypeId) {
		this.violationTypeId = violationTypeId;

		// inject path properties
		addAttribute("propertyName", String.valueOf(violationTypeId), "propertyName");
	}

	public String getViolationNote() {
		return violationNote;
	}

	private void storeViolationNote(String violationNote) {
		this.violationNote = violationNote;

		// inject violation note
		if (null != violationNote) {
			addAttribute("violationNote", violationNote, "violationNote");

		}
	}

	public String getViolationSeverity() {
		return violationSeverity;
	}

	private void storeViolationSeverity(String violationSeverity) {
		this.violationSeverity = violationSeverity;

		// inject violation severity
		if (null != violationSeverity) {
			addAttribute("violationSeverity", violationSeverity, "violationSeverity");

		}
	}
	
	public boolean isDeferred() {
		return deferred;
	}
	
	private void storeState(boolean deferred) {
		this.deferred = deferred;
		// A deferred violation is marked "Transient". A non-deferred one still gets the
		// violationState attribute, but with a blank value rather than none.
		addAttribute("violationState", (deferred ? "Transient" : ""), "violationState");
	}
}
