/*
 * Describes a volume going down on a storage device. The constructor keeps each value in a field
 * for its getter and also registers it under a dotted key through addAttribute. The main device
 * type is always set to storage.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class VolumeDownChange extends Change
{
	private static final long serialVersionUID = 1L;
	
	private String storageName;
	private Long storageId;
	private String ip;
	private String name;
	private Long objid;
	private long capacityMB;

	/**
	 * For Serialization. Do not use directly.
	 */
	@SuppressWarnings("unused")
	private VolumeDownChange()
	{
		// For Serialization. Do not use directly.
	}

	/**
	 * storageId and objid must be non-null, since their store methods unbox them with longValue()
	 * and throw NullPointerException otherwise. Attributes are added in the order of the calls
	 * below.
	 */
	public VolumeDownChange(final long time, final String storageName, final Long storageId, final String ip, final String name, final Long objid, final long capacityMB)
	{
		super(ChangeType.VOLUME_DOWN, time);
		storeStorageName(storageName);
		storeStorageId(storageId);
		// No field or getter backs the device type; it exists only as an attribute, fixed to the
		// STORAGE type's name.
		storeDeviceType(ObjectType.STORAGE.getName());
		storeIp(ip);
		storeName(name);
		storeObjid(objid);
		storeCapacityMB(capacityMB);
	}
	
	public String getStorageName()
	{
		return storageName;
	}
	
	public Long getStorageId()
	{
		return storageId;
	}
	
	public String getIp()
	{
		return ip;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Long getObjid()
	{
		return objid;
	}
	
	public long getCapacityMB()
	{
		return capacityMB;
	}
	
	private void storeStorageName(final String storageName)
	{
		this.storageName = storageName;
		addAttribute("srcMainDevice.name", this.storageName);
	}
	
	private void storeStorageId(final Long storageId)
	{
		this.storageId = storageId;
		// The attribute gets the unboxed primitive, while the field keeps the Long as passed.
		addAttribute("srcMainDevice.objId", storageId.longValue());
	}
	
	private void storeDeviceType(final String deviceType)
	{
		addAttribute("srcMainDevice.deviceType", deviceType);
	}
	
	private void storeIp(final String ip)
	{
		this.ip = ip;
		addAttribute("storage.IP", ip);
	}
	
	private void storeName(final String name)
	{
		this.name = name;
		addAttribute("volume.name", name);
	}
	
	private void storeObjid(final Long objid)
	{
		this.objid = objid;
		addAttribute("volume.objId", objid.longValue());
	}
	
	private void storeCapacityMB(final long capacityMB)
	{
		this.capacityMB = capacityMB;
		addAttribute("volume.capacityMB", capacityMB);
	}
}
