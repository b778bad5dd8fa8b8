/*
 * Abstract Change that records a path from a source host to a target storage device through a
 * volume, keeping each value both in its own field and as a superclass attribute. The full
 * constructor calls the private store methods in a fixed order; each one assigns its field and
 * then calls addAttribute, so attributes are added in that same order. Most store methods add an
 * attribute only when the value is present, meaning non-null, above zero or not NONE, while the
 * property name, shared-scope id, approve id and owner are added every time. Getters return the
 * stored fields, and getTime returns the time kept here.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.RedundancyType;

public abstract class ApproveChange extends Change {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept here as well as being passed to super, so that the getTime override can return it; zero
	 * on objects made by the no-argument constructor.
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
	
	/**
	 * Stored as int; a value of zero or below is still kept in the field, but no attribute is
	 * added for it.
	 */
	private int hopsNumber;
	private int hostPortRedundancy;
	private int storagePortRedundancy;
	
	private RedundancyType redundancyType;
	/**
	 * Unlike the counts above, this is added as an attribute even when zero, because its store
	 * method has no guard.
	 */
	private int shareVolumeScopeTypeId;
	private Long approveId;
	private String approveOwner;
	
	/**
	 * Leaves every field at its default and adds no attributes; the private no-argument
	 * constructors of the subclasses reach it implicitly.
	 */
	protected ApproveChange() {}

	public ApproveChange(
			ChangeType changeType, long time,
			String storageAlias, ObjectType storageObjectType, Long storageId,
			String volumeName, Long volumeId,
			String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId,
			int hopsNumber,
			int hostPortRedundancy, int storagePortRedundancy, RedundancyType redundancyType,
			int shareVolumeScopeTypeId,
			Long approveId, String approveOwner) {
		
		super(changeType, time);
		
		this.time = time;
		// The order of these calls fixes the order in which attributes are added, so reordering
		// them changes that order.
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
		
		// Alias and id form one attribute, so if either one is null, nothing is added, although
		// both fields are still stored.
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
		
		// Added on every full construction, even when the volume attribute above is skipped; the
		// value is the name of the ApprovePropertyChange.Property constant, so renaming that
		// constant changes it.
		addAttribute("propertyName", ApprovePropertyChange.Property.CHANGE.name(), "propertyName");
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
		
		// Example: 3 hops adds changePath.hops with the text "3", while 0 or a negative count adds
		// nothing.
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
			addAttribute("changePath.storagePorts", String.valueOf(storagePortRedundancy), "storagePortRedundancy");
		}
	}

	public RedundancyType getRedundancyType() {
		return redundancyType;
	}

	private void storeRedundancyType(RedundancyType redundancyType) {
		this.redundancyType = redundancyType;
		
		// NONE is handled like null: the field keeps it, but no attribute is added. Any other
		// value is added as its String.valueOf text.
		if(redundancyType != null && !RedundancyType.NONE.equals(redundancyType)) {
			addAttribute("changePath.redundancy", String.valueOf(redundancyType), "redundancyType");
		}
	}

	public int getShareVolumeScopeTypeId() {
		return shareVolumeScopeTypeId;
	}

	private void storeShareVolumeScopeTypeId(int shareVolumeScopeTypeId) {
		this.shareVolumeScopeTypeId = shareVolumeScopeTypeId;
		// No guard here, so an id of 0 is still added, as the text "0".
		addAttribute("changePath.shared", String.valueOf(shareVolumeScopeTypeId), "sharedVolumeScope");
	}

	public Long getApproveId() {
		return approveId;
	}

	private void storeApproveId(Long approveId) {
		this.approveId = approveId;
		// Added without a null check; String.valueOf on a null Long yields the text "null".
		addAttribute("pathId", String.valueOf(approveId), "approveId");
	}

	public String getApproveOwner() {
		return approveOwner;
	}

	private void storeApproveOwner(String approveOwner) {
		this.approveOwner = approveOwner;
		// Also added without a null check, so the user attribute is present even when the owner is
		// null.
		addAttribute("user", approveOwner, "");
	}

}
