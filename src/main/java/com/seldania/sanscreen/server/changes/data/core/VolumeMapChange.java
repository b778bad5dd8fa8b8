/*
 * Base for changes to a volume mapping on a storage device; subclasses choose the concrete change
 * type. The constructor stores each argument in a field and, through the private store methods,
 * adds attributes only for values that are present. Null or empty inputs still set the field but
 * add no attribute. A storage port can be attached after construction through storeStoragePort.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public abstract class VolumeMapChange extends Change
{
	private static final long serialVersionUID = 1L;

	private String volumeName;
	private Long volumeId;
	private String lun;
	private String protocolController;

	private String deviceName;
	private Long storageId;
	private String storageIp;
	private ObjectType storageObjectType;

	private String storagePortName;
	private Long storagePortId;

	/**
	 * For Serialization. Do not use directly.
	 */
	protected VolumeMapChange()
	{
		// For Serialization. Do not use directly.
	}

	/**
	 * storeDeviceName must run before storeStorageId, because the storage attribute reads the
	 * deviceName field; reversing them would record a null name. protocolController must be
	 * non-null, and an empty string means none.
	 */
	public VolumeMapChange(final ChangeType changeType, final long time, final String volumeName, final Long volumeId, final String lun, final String protocolController, final String deviceName, final Long storageId, final String storageIp, final ObjectType storageObjectType)
	{
		super(changeType, time);
		storeVolumeNameId(volumeName, volumeId);
		storeLun(lun);
		storeProtocolController(protocolController);
		storeDeviceName(deviceName);
		storeStorageId(storageId);
		storeStorageIp(storageIp);
		storeStorageObjectType(storageObjectType);
	}

	public String getVolumeName()
	{
		return volumeName;
	}
	
	public Long getVolumeId()
	{
		return volumeId;
	}

	private void storeVolumeNameId(final String volumeName, final Long volumeId)
	{
		this.volumeName = volumeName;
		this.volumeId = volumeId;
		// Both name and id are needed. If either is null the volume attribute is skipped, though
		// both fields still keep what was passed.
		if (volumeName != null && volumeId != null)
		{
			addAttribute("volume", volumeName, volumeId, "volume");
		}
	}
	
	public String getLun()
	{
		return lun;
	}

	private void storeLun(final String lun)
	{
		this.lun = lun;
		if (lun != null)
		{
			addAttribute("volumeMap.lun", lun, "lun");
		}
	}
	
	public String getProtocolController()
	{
		return protocolController;
	}
	
	private void storeProtocolController(final String protocolController)
	{
		this.protocolController = protocolController;
		assert protocolController != null : "protocolController is null. default empty string should be used.";
		// With assertions disabled, a null value reaches length() and throws NullPointerException.
		if (protocolController.length() > 0)
		{
			addAttribute("volumeMap.protocolController", protocolController, "protocolController");
		}
	}

	public String getDeviceName()
	{
		return deviceName;
	}
	
	private void storeDeviceName(final String deviceName)
	{
		this.deviceName = deviceName;
	}
	
	public Long getStorageId()
	{
		return storageId;
	}
	
	private void storeStorageId(final Long storageId)
	{
		this.storageId = storageId;
		if (storageId != null)
		{
			addAttribute("srcMainDevice", deviceName, storageId, "storage");
		}
	}
	
	public String getStorageIp()
	{
		return storageIp;
	}
	
	private void storeStorageIp(final String storageIp)
	{
		this.storageIp = storageIp;
		// An empty IP is treated like null: the field keeps the empty string, but no attribute is
		// added.
		if (storageIp != null && storageIp.length() > 0)
		{
			addAttribute("srcMainDevice.IP", storageIp, "storageIp");
		}
	}
	
	public ObjectType getStorageObjectType()
	{
		return storageObjectType;
	}
	
	private void storeStorageObjectType(final ObjectType storageObjectType)
	{
		this.storageObjectType = storageObjectType;
		if (storageObjectType != null)
		{
			addAttribute("srcMainDevice.deviceType", storageObjectType, "");
		}
	}
	
	
	// Storage Port (optional)
	public void storeStoragePort(final String storagePortName, final long storagePortId)
	{
		// The primitive id is autoboxed into the Long field, so getStoragePortId is non-null after
		// this call; the attribute receives the same value through Long.valueOf.
		this.storagePortName = storagePortName;
		this.storagePortId = storagePortId;
		addAttribute("volumeMap.storagePort", storagePortName, Long.valueOf(storagePortId), "storagePort");
	}
	
	public String getStoragePortName()
	{
		return storagePortName;
	}
	
	/**
	 * Returns null if storeStoragePort was never called.
	 */
	public Long getStoragePortId()
	{
		return storagePortId;
	}
}
