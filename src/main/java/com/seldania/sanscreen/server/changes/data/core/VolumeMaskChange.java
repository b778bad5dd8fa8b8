/*
 * Base for changes to a volume masking entry, linking a volume, an initiator with its optional
 * host device, an optional storage port and the storage device. The package-private constructor
 * runs one setter per group, and each setter fills its fields and adds matching attributes.
 * Required groups are guarded by assertions. Optional groups are skipped entirely when their name
 * is null, which leaves both the name and id fields null.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public abstract class VolumeMaskChange extends Change
{
	private String volumeName;
	private Long volumeObjId;
	
	private String initiatorName;
	private String initiatorType;
	private Long initiatorObjId;
	private String initiatorDeviceName;
	private ObjectType initiatorDeviceType;
	private Long initiatorDeviceObjId;
	
	private String storagePortNameOrWwn;
	private Long storagePortObjId;
	private String storageName;
	private Long storageObjId;
	private ObjectType storageObjType;
	private String storageIp;
	
	/**
	 * For Serialization. Do not use directly.
	 */
	protected VolumeMaskChange()
	{
		// For Serialization. Do not use directly.
	}
	
	/**
	 * Package-private, so only classes in this package can call it, and the caller supplies the
	 * change type. volumeName, volumeObjId, initiatorName, initiatorObjId, initiatorType,
	 * storageName, storageObjId and storageObjType are required.
	 */
	VolumeMaskChange(final ChangeType changeType, final long time, final String volumeName, final Long volumeObjId, final String initiatorName, final String initiatorType, final Long initiatorObjId, final String initiatorDeviceName, final ObjectType initiatorDeviceType, final Long initiatorDeviceObjId, final String storagePortNameOrWwn, final Long storagePortObjId, final String storageName, final Long storageObjId, final ObjectType storageObjType, final String storageIp)
	{
		super(changeType, time);
		setVolumeInfo(volumeName, volumeObjId);
		setInitiatorInfo(initiatorName, initiatorObjId);
		setInitiatorType(initiatorType);
		setInitiatorDeviceInfo(initiatorDeviceName, initiatorDeviceObjId);
		setInitiatorDeviceType(initiatorDeviceType);
		setStoragePortInfo(storagePortNameOrWwn, storagePortObjId);
		setStorageInfo(storageName, storageObjId, storageObjType, storageIp);
	}

	private void setInitiatorType(final String initiatorType)
	{
		// Assertions check only when enabled. With them off, a null type is stored and passed to
		// addAttribute as is.
		assert initiatorType != null;
		this.initiatorType = initiatorType;
		addAttribute("volumeMask.initiatorType", initiatorType);
	}
	
	private void setVolumeInfo(final String volumeName, final Long volumeObjId)
	{
		assert volumeName != null && volumeObjId != null;
		this.volumeName = volumeName;
		this.volumeObjId = volumeObjId;
		addAttribute("volume", volumeName, volumeObjId, "volume");
	}
	
	private void setInitiatorInfo(final String initiatorName, final Long initiatorObjId)
	{
		assert initiatorName != null; 
		assert initiatorObjId != null;
		this.initiatorName = initiatorName;
		this.initiatorObjId = initiatorObjId;
		addAttribute("volumeMask.initiator", initiatorName, initiatorObjId, "initiator");
	}
	
	// optional
	private void setInitiatorDeviceInfo(final String initiatorDeviceName, final Long initiatorDeviceObjId)
	{
		// The name decides the whole group. With a null name a supplied id is dropped; with a name
		// but a null id, the id field stays null.
		if (initiatorDeviceName != null)
		{
			this.initiatorDeviceName = initiatorDeviceName;
			this.initiatorDeviceObjId = initiatorDeviceObjId;
			addAttribute("volumeMask.initiatorDevice", initiatorDeviceName, initiatorDeviceObjId, "initiatorDevice");
		}
	}
	
	private void setInitiatorDeviceType(final ObjectType initiatorDeviceType)
	{
		// Set independently of the device name, so a type can be recorded even when the device
		// itself was skipped.
		if (initiatorDeviceType != null)
		{
			this.initiatorDeviceType = initiatorDeviceType;
			addAttribute("volumeMask.initiatorDevice.deviceType", initiatorDeviceType, "initiatorDeviceType");
		}
	}
	
	// optional
	private void setStoragePortInfo(final String storagePortNameOrWwn, final Long storagePortObjId)
	{
		// Same rule as the initiator device: a null name drops the port id too, so
		// getStoragePortObjId returns null.
		if (storagePortNameOrWwn != null)
		{
			this.storagePortNameOrWwn = storagePortNameOrWwn;
			this.storagePortObjId = storagePortObjId;
			addAttribute("volumeMask.storagePort", storagePortNameOrWwn, storagePortObjId, "storagePort");
		}
	}
	
	private void setStorageInfo(final String storageName, final Long storageObjId, final ObjectType storageObjType, final String storageIp)
	{
		assert storageName != null && storageObjId != null && storageObjType != null;
		this.storageName = storageName;
		this.storageObjId = storageObjId;
		addAttribute("srcMainDevice", storageName, storageObjId, "storage");
		
		this.storageObjType = storageObjType;
		// The type is recorded with an empty string as the last argument, unlike the other
		// attributes here.
		addAttribute("srcMainDevice.deviceType", storageObjType, "");
		
		// An empty IP is skipped, so getStorageIp returns null for both null and empty input.
		if (storageIp != null && storageIp.length() > 0)
		{
			this.storageIp = storageIp;
			addAttribute("srcMainDevice.IP", storageIp, "storageIp");
		}
	}

	public String getVolumeName()
	{
		return volumeName;
	}

	public String getInitiatorName()
	{
		return initiatorName;
	}

	public String getInitiatorType()
	{
		return initiatorType;
	}

	public String getInitiatorDeviceName()
	{
		return initiatorDeviceName;
	}
	
	public ObjectType getInitiatorDeviceType()
	{
		return initiatorDeviceType; 
	}

	public String getStoragePort()
	{
		return storagePortNameOrWwn;
	}

	public String getStorageName()
	{
		return storageName;
	}

	public String getStorageIp()
	{
		return storageIp;
	}

	public ObjectType getStorageObjectType()
	{
		return storageObjType;
	}
	
	public Long getVolumeObjId()
	{
		return volumeObjId;
	}
	
	public Long getInitiatorObjId()
	{
		return initiatorObjId;
	}
	
	public Long getInitiatorDeviceObjId()
	{
		return initiatorDeviceObjId;
	}
	
	public Long getStorageObjId()
	{
		return storageObjId;
	}
	
	public Long getStoragePortObjId()
	{
		return storagePortObjId;
	}
}
