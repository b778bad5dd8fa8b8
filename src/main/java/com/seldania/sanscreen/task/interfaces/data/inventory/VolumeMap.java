/*
 * Serializable record of one volume mapping, which ties a volume (id and name) to a LUN string and
 * a storage port (WWN, name, id) on a storage identified by id, alias and IP. Every field is set
 * in the constructor, and there are no setters.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import java.io.Serializable;

public class VolumeMap implements Serializable {
	private static final long serialVersionUID = 1L;
	protected Long id;
	protected String volumeName;
	protected String lun;
	protected String storagePortWwn;
	protected String storagePortName;
	protected Long storagePortId;
	protected Long volumeId;
	protected Long storageId;

	protected String storageAlias;
	protected String storageIp;

	/**
	 * The argument order differs from the field order: volumeId comes before storageId, and the
	 * port id comes between the port WWN and the port name. Callers must keep to this order,
	 * because most neighbouring arguments share a type and a swap would still compile.
	 * storagePottName is stored in storagePortName.
	 */
	public VolumeMap(Long id, Long volumeId, Long storageId, String volumeName, String storagePortWWN, Long storagePortId, String storagePottName,
			String lun, String storageAlias, String storageIp) {
		this.id = id;
		this.storageId = storageId;
		this.volumeId = volumeId;
		this.lun = lun;
		this.volumeName = volumeName;
		this.storagePortWwn = storagePortWWN;
		this.storagePortName = storagePottName;
		this.storageAlias = storageAlias;
		this.storageIp = storageIp;
		this.storagePortId = storagePortId;
	}

	public Long getId() {
		return id;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public String getStoragePortWwn() {
		return storagePortWwn;
	}

	public String getLun() {
		return lun;
	}

	public String getStorageAlias() {
		return storageAlias;
	}

	public String getStorageIp() {
		return storageIp;
	}

	public String getStoragePortName() {
		return storagePortName;
	}

	public Long getStoragePortId() {
		return storagePortId;
	}

	public Long getVolumeId() {
		return volumeId;
	}

	public Long getStorageId() {
		return storageId;
	}

	/**
	 * Prints only the port WWN and name, the volume name, the LUN and the storage alias and IP;
	 * the id, volumeId, storageId and storagePortId are left out.
	 */
	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("VolumeMap");
		buf.append("{storagePortWwn=").append(storagePortWwn);
		buf.append(",storagePortName=").append(storagePortName);
		buf.append(",volumeName=").append(volumeName);
		buf.append(",lun=").append(lun);
		buf.append(",storageAlias=").append(storageAlias);
		buf.append(",storageIP=").append(storageIp);

		buf.append('}');
		return buf.toString();
	}
}
