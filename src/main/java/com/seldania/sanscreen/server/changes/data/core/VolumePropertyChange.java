/*
 * Records a change to one property of a volume, such as capacity or thin provisioning, together
 * with the storage array and volume it belongs to. The three constructors accept string, long or
 * boolean values and pass them to PropertyChange as text. Each then runs the same six store calls.
 * Each store call sets a field where there is one and adds a matching attribute; the device type
 * is always the STORAGE type name.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.data.PropertyChange;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

/**
 * This class defines the change events for a volume object.
 * 
 */
public class VolumePropertyChange extends PropertyChange {

	private static final long serialVersionUID = 1L;
	
	public enum Property {
		CAPACITY_MB,
	
		REPLICA_SOURCE,
	
		REPLICA_TARGET,
	
		SNAPSHOT,
	
		DISK_GROUP,
		
		THIN_PROVISIONED
	}

	private String storageName;
	private Long storageId;
	private String ip;
	private String name;
	private Long objid;

	private VolumePropertyChange() {
	}

	/**
	 * Constructor for String type changed
	 */
	public VolumePropertyChange(long time, String storageName, Long storageId, String ip, String name, Long objid, Property property, String oldValue,
			String newValue) {
		super(ChangeType.VOLUME_CHANGED, time, property.name(), oldValue, newValue);

		storeStorageName(storageName);
		storeStorageId(storageId);
		storeDeviceType(ObjectType.STORAGE.getName());
		storeIp(ip);
		storeName(name);
		storeObjid(objid);
	}

	/**
	 * Constructor for Long type changed
	 */
	public VolumePropertyChange(long time, String storageName, Long storageId, String ip, String name, Long objid, Property property,
			long oldValue, long newValue) {
		// A capacity change from 1024 to 2048 MB reaches the parent as "1024" and "2048" under the
		// name "CAPACITY_MB".
		super(ChangeType.VOLUME_CHANGED, time, property.name(), oldValue, newValue);

		storeStorageName(storageName);
		storeStorageId(storageId);
		storeDeviceType(ObjectType.STORAGE.getName());
		storeIp(ip);
		storeName(name);
		storeObjid(objid);
	}

	/**
	 * Constructor for Boolean type changed
	 */
	public VolumePropertyChange(long time, String storageName, Long storageId, String ip, String name, Long objid, Property property,
			boolean oldValue, boolean newValue) {
		super(ChangeType.VOLUME_CHANGED, time, property.name(), oldValue, newValue);

		storeStorageName(storageName);
		storeStorageId(storageId);
		storeDeviceType(ObjectType.STORAGE.getName());
		storeIp(ip);
		storeName(name);
		storeObjid(objid);
	}

	public String getStorageName() {
		return storageName;
	}

	public Long getStorageId() {
		return storageId;
	}

	public String getIp() {
		return ip;
	}

	public String getName() {
		return name;
	}

	public Long getObjid() {
		return objid;
	}

	private void storeStorageName(String storageName) {
		this.storageName = storageName;
		addAttribute("srcMainDevice.name", this.storageName);
	}

	private void storeStorageId(Long storageId) {
		this.storageId = storageId;
		// longValue() makes a non-null storage id a precondition. A null id throws
		// NullPointerException before the later store calls run.
		addAttribute("srcMainDevice.objId", storageId.longValue());
	}

	/**
	 * Only adds an attribute. No field keeps the device type, so no getter returns it.
	 */
	private void storeDeviceType(String deviceType) {
		addAttribute("srcMainDevice.deviceType", deviceType);
	}

	private void storeIp(String ip) {
		this.ip = ip;
		addAttribute("storage.IP", this.ip);
	}

	private void storeName(String name) {
		this.name = name;
		addAttribute("volume.name", this.name);
	}

	private void storeObjid(Long objid) {
		this.objid = objid;
		// Same non-null precondition as the storage id: a null objid throws here, after every
		// other attribute has been added.
		addAttribute("volume.objId", objid.longValue());
	}
}
