/*
 * JAXB-bound storage volume. Its identity is the objectId attribute alone, so two instances that
 * share an objectId count as the same volume in sets and maps, whatever their other fields hold.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Storage volume.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerVolume {

	/**
	 * Identity of the volume; equals and hashCode use only this.
	 */
	@XmlAttribute
	private final long objectId;

	/**
	 * storageObjectId, name and uuid take no part in equals or hashCode.
	 */
	private Long storageObjectId;
	private String name;
	private String uuid;

	/**
	 * Used only by JAXB, which then fills objectId from the attribute.
	 */
	private ServerVolume() { //For JAXB
		// The final field must be assigned even here. JAXB sets the attribute value afterwards by
		// field access.
		objectId = 0;
	}

	ServerVolume(long objectId) {
		this.objectId = objectId;
	}

	void setStorageObjectId(Long storageObjectId) {
		this.storageObjectId = storageObjectId;
	}

	void setName(String name) {
		this.name = name;
	}

	void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		// Compares only objectId. For example, volumes 7 named "a" and 7 named "b" are equal.
		return objectId == ((ServerVolume) o).objectId;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(objectId);
	}
}
