/*
 * Describes one internal volume, identified by its objectId. The id is written as an XML
 * attribute, and the storage, pool and name fields become child elements.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Internal storage volume.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerInternalVolume {

	@XmlAttribute
	private final long objectId;

	private long storageObjectId;
	private long storagePoolObjectId;
	private String name;

	ServerInternalVolume(long objectId) {
		this.objectId = objectId;
	}

	public long getObjectId() {
		return objectId;
	}

	public long getStorageObjectId() {
		return storageObjectId;
	}

	public void setStorageObjectId(long storageObjectId) {
		this.storageObjectId = storageObjectId;
	}

	public long getStoragePoolObjectId() {
		return storagePoolObjectId;
	}

	public void setStoragePoolObjectId(long storagePoolObjectId) {
		this.storagePoolObjectId = storagePoolObjectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Equality uses objectId only, so in a HashSet two volumes with the same id but different
	 * names count as one.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ServerInternalVolume that = (ServerInternalVolume) o;

		if (objectId != that.objectId) {
			return false;
		}

		return true;
	}

	/**
	 * Folds the high and low 32 bits together. Example: objectId 2^32 + 1 gives (2^32 + 1) ^ 1 =
	 * 2^32, which casts to int 0.
	 */
	@Override
	public int hashCode() {
		return (int) (objectId ^ (objectId >>> 32));
	}

}
