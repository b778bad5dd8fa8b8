/*
 * Immutable, serializable record of one storage volume, holding its own id, name, capacity and
 * masking status together with the id, alias and IP of the storage that owns it; values are set
 * once in the constructor and only read afterwards.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import java.io.Serializable;

public class Volume implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long storageId;
	private String storageAlias;
	private String storageIp;
	private String name;
	private long capacity;
	private String volumeMaskingStatus;

	/**
	 * Masking status strings that can be compared against getVolumeMaskingStatus().
	 */
	public static final transient String VOLUME_STATUS_MASKED = "MASKED";
	public static final transient String VOLUME_STATUS_RESERVED = "RESERVED";
	public static final transient String VOLUME_STATUS_AVAILABLE = "AVAILABLE";
	/**
	 * Joins the two statuses above with a dot, so the value is "MASKED.RESERVED".
	 */
	public static final transient String VOLUME_STATUS_MASKED_AND_RESERVED = VOLUME_STATUS_MASKED + '.' + VOLUME_STATUS_RESERVED;

	/**
	 * The storageName argument is stored as storageAlias, and getStorageAlias() returns it.
	 */
	public Volume(Long id, Long storageId, String storageName, String storageIp, String name, long capacity, String volumeMaskingStatus) {
		this.id = id;
		this.storageId = storageId;
		this.storageAlias = storageName;
		this.storageIp = storageIp;
		this.name = name;
		this.capacity = capacity;
		this.volumeMaskingStatus = volumeMaskingStatus;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getCapacity() {
		return capacity;
	}

	public String getVolumeMaskingStatus() {
		return volumeMaskingStatus;
	}

	public Long getStorageId() {
		return storageId;
	}

	public String getStorageAlias() {
		return storageAlias;
	}

	public String getStorageIp() {
		return storageIp;
	}

	/**
	 * The storage alias is printed under the label storageName, and the string fields are wrapped
	 * in single quotes.
	 */
	@Override
	public String toString() {
		return "Volume{" + "id=" + id + ", storageId=" + storageId + ", storageName='" + storageAlias + '\'' + ", storageIp='" + storageIp
				+ '\'' + ", name='" + name + '\'' + ", capacity=" + capacity + ", volumeMaskingStatus='" + volumeMaskingStatus + '\'' + '}';
	}
}
