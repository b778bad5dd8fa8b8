/*
 * PropertyChange form of the same path record that ApproveChange keeps, with the same fields, the
 * same store methods and the same attribute keys, added in the same order. It can be built from
 * the full argument list, which passes Property.CHANGE as the property name to the superclass and
 * then runs every store method. It can also be built from an existing Change, which sets only the
 * time. The store methods are private to each class, so a change to an attribute key or guard has
 * to be made in both classes for their attributes to stay alike.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.RedundancyType;

public class ApprovePropertyChange extends PropertyChange {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Single constant; its name is used as the superclass property name and as the propertyName
	 * attribute value, and ApproveChange reads it too.
	 */
	public enum Property {
		CHANGE
	}
	
	/**
	 * Returned by getTime; it is set from the argument in the full constructor, or from the
	 * superclass in the Change-based one.
	 */
	private long time;
	
	private String storageAlias;
	private ObjectType storageObjectType;
	private Long storageId;
	
	private String volumeName;
	private Long volumeId;
	
	private String hostAlias;
	private ObjectType hostObjectType;
	private String hostIp;
	private Long hostId;
	
	private int hopsNumber;
	private int hostPortRedundancy;
	private int storagePortRedundancy;
	
	private RedundancyType redundancyType;
	private int shareVolumeScopeTypeId;
	private Long approveId;
	private String approveOwner;

	/**
	 * Reachable only by reflection; it leaves all fields at their defaults and adds no attributes.
	 */
	@SuppressWarnings("unused")
	private ApprovePropertyChange() {}

	/**
	 * Only the superclass state comes from the arguments, and the time is copied from it. Every
	 * other field of this class stays unset and no attributes are added.
	 */
	public ApprovePropertyChange(Property property, Change change) {
		// property must be non-null, since property.name() is evaluated before the superclass
		// constructor runs.
		super(property.name(), change);
		// The call has to go to super.getTime(), because the override below returns this.time,
		// which is still zero at this point.
		this.time = super.getTime();
	}

	public ApprovePropertyChange(
			ChangeType changeType, long time,
			String storageAlias, ObjectType storageObjectType, Long storageId,
			String volumeName, Long volumeId,
			String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId,
			int hopsNumber,
			int hostPortRedundancy, int storagePortRedundancy, RedundancyType redundancyType,
			int shareVolumeScopeTypeId,
			Long approveId, String approveOwner) {
		
		// The superclass receives the CHANGE name and two fixed string arguments; every path value
		// goes in afterwards through the store methods.
		super(changeType, time, Property.CHANGE.name(), "", "");
		
		this.time = time;
		// Same call order as in ApproveChange, so both classes add their attributes in the same
		// sequence; keep the two in step when reordering.
		storeStorageAliasId(storageAlias, storageId);
		storeStorageObjectType(storageObjectType);
		storeVolumeNameId(volumeName, volumeId);
		storeHostAliasId(hostAlias, hostId);
		storeHostObjectType(hostObjectType);
		storeHostIp(hostIp);
		storeHopsNumber(hopsNumber);
		storeHostPortRedundancy(hostPortRedundancy);
		storeStoragePortRedundancy(storagePortRedundancy);
		storeRedundancyType(redundancyType);
		storeShareVolumeScopeTypeId(shareVolumeScopeTypeId);
		storeApproveId(approveId);
		storeApproveOwner(approveOwner);
	}

	/**
	 * Overridden so that the value kept in this class is returned, whichever constructor set it.
	 */
	@Override
	public long getTime() {
		return time;
	}

	public String getStorageAlias() {
		return storageAlias;
	}
	
	private void storeStorageAliasId(String storageAlias, Long storageId) {
		this.storageAlias = storageAlias;
		this.storageId = storageId;
		
		// Alias and id are added together only when both are non-null; the fields are stored
		// either way.
		if(storageAlias != null && storageId != null) {
			addAttribute("destMainDevice", storageAlias, storageId, "pathTargetDevice");
		}
	}

	public ObjectType getStorageObjectType() {
		return storageObjectType;
	}
	
	private void storeStorageObjectType(ObjectType storageObjectType) {
		this.storageObjectType = storageObjectType;
		
		if(storageObjectType != null) {
			addAttribute("destMainDevice.deviceType", storageObjectType, "pathTargetDeviceType");
		}
	}

	public Long getStorageId() {
		return storageId;
	}

	public String getVolumeName() {
		return volumeName;
	}
	
	private void storeVolumeNameId(String volumeName, Long volumeId) {
		this.volumeName = volumeName;
		this.volumeId = volumeId;
		
		if(volumeName != null && volumeId != null) {
			addAttribute("changePath", volumeName, volumeId, "volume");
		}
		
		// Unconditional, so every object from the full constructor carries propertyName with the
		// value CHANGE, even when it has no volume.
		addAttribute("propertyName", Property.CHANGE.name(), "propertyName");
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
		
		if(hostAlias != null && hostId != null) {
			addAttribute("srcMainDevice", hostAlias, hostId, "pathSourceDevice");
		}
	}

	public ObjectType getHostObjectType() {
		return hostObjectType;
	}
	
	private void storeHostObjectType(ObjectType hostObjectType) {
		this.hostObjectType = hostObjectType;
		if(hostObjectType != null) {
			addAttribute("srcMainDevice.deviceType", hostObjectType, "pathSourceDeviceType");
		}
	}

	public String getHostIp() {
		return hostIp;
	}
	
	private void storeHostIp(String hostIp) {
		this.hostIp = hostIp;
		
		if(hostIp != null) {
			addAttribute("srcMainDevice.IP", hostIp, "pathSourceDeviceIp");
		}
	}

	public Long getHostId() {
		return hostId;
	}

	public int getHopsNumber() {
		return hopsNumber;
	}

	private void storeHopsNumber(int hopsNumber) {
		this.hopsNumber = hopsNumber;
		
		// Example: hopsNumber 2 adds changePath.hops with the text "2", while 0 or a negative
		// value adds nothing.
		if(hopsNumber > 0) {
			addAttribute("changePath.hops", String.valueOf(hopsNumber), "hopsNumber");
		}
	}

	public int getHostPortRedundancy() {
		return hostPortRedundancy;
	}

	private void storeHostPortRedundancy(int hostPortRedundancy) {
		this.hostPortRedundancy = hostPortRedundancy;
		
		if(hostPortRedundancy > 0) {
			addAttribute("changePath.hostPorts", String.valueOf(hostPortRedundancy), "hostPortRedundancy");
		}
	}

	public int getStoragePortRedundancy() {
		return storagePortRedundancy;
	}

	private void storeStoragePortRedundancy(int storagePortRedundancy) {
		this.storagePortRedundancy = storagePortRedundancy;
		
		if(storagePortRedundancy > 0) {
			// Same rule as the host-port count: only a value above zero produces an attribute.
			addAttribute("changePath.storagePorts", String.valueOf(storagePortRedundancy), "storagePortRedundancy");
		}
	}

	public RedundancyType getRedundancyType() {
		return redundancyType;
	}

	private void storeRedundancyType(RedundancyType redundancyType) {
		this.redundancyType = redundancyType;
		
		// NONE and null both skip the attribute, and any other value is added as its
		// String.valueOf text.
		if(redundancyType != null && !RedundancyType.NONE.equals(redundancyType)) {
			addAttribute("changePath.redundancy", String.valueOf(redundancyType), "redundancyType");
		}
	}

	public int getShareVolumeScopeTypeId() {
		return shareVolumeScopeTypeId;
	}

	private void storeShareVolumeScopeTypeId(int shareVolumeScopeTypeId) {
		this.shareVolumeScopeTypeId = shareVolumeScopeTypeId;
		// Added even for 0, since there is no guard.
		addAttribute("changePath.shared", String.valueOf(shareVolumeScopeTypeId), "sharedVolumeScope");
	}

	public Long getApproveId() {
		return approveId;
	}

	private void storeApproveId(Long approveId) {
		this.approveId = approveId;
		// No null check; a null approveId becomes the text "null" through String.valueOf.
		addAttribute("pathId", String.valueOf(approveId), "approveId");
	}

	public String getApproveOwner() {
		return approveOwner;
	}

	private void storeApproveOwner(String approveOwner) {
		this.approveOwner = approveOwner;
		// Added whether or not the owner is null.
		addAttribute("user", approveOwner, "");
	}

}
