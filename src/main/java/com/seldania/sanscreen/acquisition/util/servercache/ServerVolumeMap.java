/*
 * Links a volume, by volumeObjectId, to a storage port name, a protocol controller and a LUN
 * string. Its own objectId is written as an XML attribute and the other fields as child elements.
 * Setters are package-private and getters are public.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Map of a volume to a storage port. Comparable to a LUN mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerVolumeMap {
	
	@XmlAttribute
	private final long objectId;
	/**
	 * Stays 0 when it is never set.
	 */
	private long volumeObjectId;
	private String storagePort;
	private String protocolController;
	private String lun;
	/**
	 * Defaults to false when the element is absent on unmarshalling.
	 */
	private boolean maskingRequired;
	
	private ServerVolumeMap() { //For JAXB
		objectId = 0;
	}
	
	ServerVolumeMap(long objectId) {
		this.objectId = objectId;
	}

	public long getObjectId() {
		return objectId;
	}

	public long getVolumeObjectId() {
		return volumeObjectId;
	}
	
	void setVolumeObjectId(long volumeObjectId) {
		this.volumeObjectId = volumeObjectId;
	}

	public String getStoragePort() {
		return storagePort;
	}

	void setStoragePort(String storagePort) {
		this.storagePort = storagePort;
	}

	public String getProtocolController() {
		return protocolController;
	}

	void setProtocolController(String protocolController) {
		this.protocolController = protocolController;
	}

	public String getLun() {
		return lun;
	}

	void setLun(String lun) {
		this.lun = lun;
	}

	public boolean isMaskingRequired() {
		return maskingRequired;
	}

	void setMaskingRequired(boolean maskingRequired) {
		this.maskingRequired = maskingRequired;
	}	

	/**
	 * Only objectId decides equality, so two maps with the same id but different LUNs count as one
	 * in a set.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ServerVolumeMap that = (ServerVolumeMap) o;

		if (objectId != that.objectId) {
			return false;
		}

		return true;
	}

	/**
	 * Example: objectId 2^32 + 1 gives (2^32 + 1) ^ 1 = 2^32, which casts to int 0.
	 */
	@Override
	public int hashCode() {
		return (int) (objectId ^ (objectId >>> 32));
	}

}
