/*
 * Records a change to one property of a volume mapping, passing the property name and its old and
 * new values to PropertyChange under the VOLUME_MAP_CHANGE type. It keeps the same mapping context
 * as the volume map changes, both in fields and as attributes. Unlike those changes, it adds the
 * volume, storage and device type attributes without null checks. The LUN, protocol controller and
 * IP attributes remain conditional.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.data.PropertyChange;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class VolumeMapPropertyChange extends PropertyChange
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
	private long storagePortId;

	/**
	 * The constructor passes each constant's name() as the property name.
	 */
	public static enum Property
	{
		LUN,
		TID,
		MASKING_REQUIRED;	
	}

	/**
	 * For Serialization. Do not use directly.
	 */
	@SuppressWarnings("unused")
	private VolumeMapPropertyChange()
	{
		// For Serialization. Do not use directly.
	}

	public VolumeMapPropertyChange(final Property property, final long time, final String volumeName, final Long volumeId,
			final String lun, final String protocolController, final String deviceName,
			final Long storageId, final String storageIp, final ObjectType storageObjectType, final String oldValue, final String newValue)
	{
		super(ChangeType.VOLUME_MAP_CHANGE, time, property.name(), oldValue, newValue);
		storeVolumeNameId(volumeName, volumeId);
		storeLun(lun);
		storeProtocolController(protocolController);
		// Must come before storeStorageId, which reads the deviceName field for the storage
		// attribute.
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
		// Added even if volumeName or volumeId is null, unlike the guarded version in the mapping
		// base class.
		addAttribute("volume", volumeName, volumeId, "volume");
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
		// protocolController must be non-null; an empty string means none and adds no attribute.
		assert protocolController != null : "protocolController is null. default empty string should be used.";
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

	// Storage Port (optional)
	public void storeStoragePort(final String storagePortName, final Long storagePortId)
	{
		this.storagePortName = storagePortName;
		// Assigning the Long to the primitive field unboxes it, so a null storagePortId throws
		// NullPointerException here.
		this.storagePortId = storagePortId;
		addAttribute("volumeMap.storagePort", storagePortName, storagePortId, "storagePort");
	}

	public Long getStorageId()
	{
		return storageId;
	}

	private void storeStorageId(final Long storageId)
	{
		this.storageId = storageId;
		addAttribute("srcMainDevice", deviceName, storageId, "storage");
	}

	public String getStorageIp()
	{
		return storageIp;
	}

	private void storeStorageIp(final String storageIp)
	{
		this.storageIp = storageIp;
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
		// The type attribute is added even when storageObjectType is null.
		addAttribute("srcMainDevice.deviceType", storageObjectType, "");
	}

	public String getStoragePortName()
	{
		return storagePortName;
	}

	/**
	 * Returns 0 when storeStoragePort has not been called, because the field is a primitive long.
	 */
	public long getStoragePortId()
	{
		return storagePortId;
	}

}
