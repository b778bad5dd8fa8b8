/*
 * Records a change to an iSCSI path policy as a property change whose property name is always
 * CHANGE, carrying the storage device, volume, host and policy settings of the path. The public
 * constructor passes change type, time and that name to PropertyChange, keeps its own copy of the
 * time, then runs the store helpers in a fixed order. Each helper sets its field and, when its
 * guard passes, calls addAttribute with a dotted key such as destMainDevice or
 * changePath.sessionsCount, so attributes are added in that same order. Getters only return the
 * stored fields.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.server.changes.data.PropertyChange;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class IscsiPathPolicyPropertyChange extends PropertyChange {

	private static final long serialVersionUID = 1L;

	/**
	 * The single constant's name is both the property name given to the superclass and the value
	 * of the propertyName attribute.
	 */
	public enum Property {
		CHANGE
	}

	/**
	 * Set only by the public constructor and returned by getTime; an instance made through the
	 * no-argument constructor reports 0.
	 */
	private long time;

	// path.destMainDevice
	private Long storageId;
	private String storageAlias;
	private ObjectType storageObjectType;

	// path.changePath
	private String volumeName;
	private Long volumeId;

	// path.srcMainDevice
	private String hostAlias;
	private ObjectType hostObjectType;
	private String hostIp;
	private Long hostId;

	// path
	private Long iscsiPathPolicyId;
	private String iscsiPolicyOwner;
	private int minNumberOfSessions;
	private int minNumberOfConnections;
	private String policySecurityRequired;
	private String shareVolumeScopeTypeId;

	@SuppressWarnings("unused")
	private IscsiPathPolicyPropertyChange() {

	}

	public IscsiPathPolicyPropertyChange(ChangeType changeType, long time,
			String storageAlias, ObjectType storageObjectType, Long storageId,
			String volumeName, Long volumeId, String hostAlias,
			ObjectType hostObjectType, String hostIp, Long hostId,
			Long iscsiPathPolicyId, String iscsiPolicyOwner,
			int minNumberOfSessions, int minNumberOfConnections,
			String policySecurityRequired, String shareVolumeScopeTypeId) {
		// Empty strings fill the last two superclass arguments; the path details reach the change
		// only through the addAttribute calls made by the store helpers below.
		super(changeType, time, Property.CHANGE.name(), "", "");

		this.time = time;

		storeStorageAliasId(storageAlias, storageId);
		storeStorageObjectType(storageObjectType);

		storeVolumeNameId(volumeName, volumeId);

		storeHostAliasId(hostAlias, hostId);
		storeHostObjectType(hostObjectType);
		storeHostIp(hostIp);

		storeIscsiPathPolicyId(iscsiPathPolicyId);
		storeIscsiPolicyOwner(iscsiPolicyOwner);
		storeMinNumberOfSessions(minNumberOfSessions);
		storeMinNumberOfConnections(minNumberOfConnections);
		storePolicySecurityRequired(policySecurityRequired);
		storeShareVolumeScopeTypeId(shareVolumeScopeTypeId);

	}

	@Override
	public long getTime() {
		return time;
	}

	// path.destMainDevice
	public Long getStorageId() {
		return storageId;
	}

	public String getStorageAlias() {
		return storageAlias;
	}

	private void storeStorageAliasId(String storageAlias, Long storageId) {
		this.storageAlias = storageAlias;
		this.storageId = storageId;

		// An alias without its id, or an id without its alias, adds no attribute, though both
		// fields are still kept for the getters.
		if (storageAlias != null && storageId != null) {
			addAttribute("destMainDevice", storageAlias, storageId,
					"pathTargetDevice");
		}

	}

	public ObjectType getStorageObjectType() {
		return storageObjectType;
	}

	private void storeStorageObjectType(ObjectType storageObjectType) {
		this.storageObjectType = storageObjectType;

		if (storageObjectType != null) {
			addAttribute("destMainDevice.deviceType", storageObjectType,
					"pathTargetDeviceType");
		}

	}

	// path.changePath
	public String getVolumeName() {
		return volumeName;
	}

	private void storeVolumeNameId(String volumeName, Long volumeId) {
		this.volumeName = volumeName;
		this.volumeId = volumeId;

		// Same pairing rule as for the storage device: the changePath attribute needs both the
		// volume name and the volume id.
		if (volumeName != null && volumeId != null) {
			addAttribute("changePath", volumeName, volumeId, "volume");
		}
	}

	public Long getVolumeId() {
		return volumeId;
	}

	// path.srcMainDevice
	public String getHostAlias() {
		return hostAlias;
	}

	private void storeHostAliasId(String hostAlias, Long hostId) {
		this.hostAlias = hostAlias;
		this.hostId = hostId;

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
			addAttribute("srcMainDevice.deviceType", hostObjectType,
					"pathSourceDeviceType");
		}

	}

	public String getHostIp() {
		return hostIp;
	}

	private void storeHostIp(String hostIp) {

		this.hostIp = hostIp;

		if (hostIp != null) {
			addAttribute("srcMainDevice.IP", hostIp, "pathSourceDeviceIp");
		}

	}

	public Long getHostId() {
		return hostId;
	}

	// path
	public Long getIscsiPathPolicyId() {
		return iscsiPathPolicyId;
	}

	private void storeIscsiPathPolicyId(Long iscsiPathPolicyId) {
		this.iscsiPathPolicyId = iscsiPathPolicyId;

		// Added for every instance: String.valueOf turns a null id into the text "null" instead of
		// skipping the attribute as the guarded helpers do.
		addAttribute("pathId", String.valueOf(iscsiPathPolicyId),
				"iscsiPolicyId");
		// Because this sits in the policy id helper, the propertyName attribute is added once per
		// change, after pathId and before user.
		addAttribute("propertyName", Property.CHANGE.name(), "propertyName");
	}

	public String getIscsiPolicyOwner() {
		return iscsiPolicyOwner;
	}

	private void storeIscsiPolicyOwner(String iscsiPolicyOwner) {
		this.iscsiPolicyOwner = iscsiPolicyOwner;

		// Added even when the owner is null, with an empty string as the last argument.
		addAttribute("user", iscsiPolicyOwner, "");
	}

	public int getMinNumberOfSessions() {
		return minNumberOfSessions;
	}

	private void storeMinNumberOfSessions(int minNumberOfSessions) {
		this.minNumberOfSessions = minNumberOfSessions;

		// Zero or negative counts add nothing; for example 0 is left out while 4 adds the text
		// "4".
		if (minNumberOfSessions > 0) {
			addAttribute("changePath.sessionsCount",
					String.valueOf(minNumberOfSessions), "iscsiSessionsCount");
		}
	}

	public int getMinNumberOfConnections() {
		return minNumberOfConnections;
	}

	private void storeMinNumberOfConnections(int minNumberOfConnections) {
		this.minNumberOfConnections = minNumberOfConnections;

		// Same positive-only rule as the session count above.
		if (minNumberOfConnections > 0) {
			addAttribute("changePath.connectionsCount",
					String.valueOf(minNumberOfConnections),
					"iscsiConnectionsCount");
		}

	}

	public String getPolicySecurityRequired() {
		return policySecurityRequired;
	}

	private void storePolicySecurityRequired(String policySecurityRequired) {
		this.policySecurityRequired = policySecurityRequired;

		// The security and shared scope strings are added without any null check.
		addAttribute("changePath.securityRequired",
				policySecurityRequired, "iscsiSecurityRequired");
	}

	public String getShareVolumeScopeTypeId() {
		return shareVolumeScopeTypeId;
	}

	private void storeShareVolumeScopeTypeId(String shareVolumeScopeTypeId) {
		this.shareVolumeScopeTypeId = shareVolumeScopeTypeId;

		addAttribute("changePath.shared", shareVolumeScopeTypeId,
				"sharedVolumeScope");
	}

}
