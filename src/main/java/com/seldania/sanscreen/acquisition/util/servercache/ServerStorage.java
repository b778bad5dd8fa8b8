/*
 * Describes one storage device identified by its objectId, which JAXB writes as an XML attribute.
 * The descriptive string fields become child elements. Getters are public but setters are
 * package-private, so values come only from code in this package or from unmarshalling.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Storage device.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
public class ServerStorage {

	@XmlAttribute
	private final long objectId;
	/**
	 * The string fields stay null until set or until their element is unmarshalled.
	 */
	private String displayIp;
	private String family;
	private String identifier;
	private String ip;
	private String model;
	private String name;
	private String serialNumber;
	private String vendor;

	private ServerStorage() { //Needed for JAXB
		objectId = 0;
	}

	ServerStorage(long objectId) {
		this.objectId = objectId;
	}

	public long getObjectId() {
		return objectId;
	}

	public String getModel() {
		return model;
	}

	void setModel(String model) {
		this.model = model;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getFamily() {
		return family;
	}

	void setFamily(String family) {
		this.family = family;
	}

	public String getIp() {
		return ip;
	}

	void setIp(String ip) {
		this.ip = ip;
	}

	public String getIdentifier() {
		return identifier;
	}

	void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDisplayIp() {
		return displayIp;
	}

	void setDisplayIp(String displayIp) {
		this.displayIp = displayIp;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getVendor() {
		return vendor;
	}

	void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/**
	 * Equality uses objectId only, so storages with equal ids but different names or vendors
	 * compare equal.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ServerStorage that = (ServerStorage) o;

		if (objectId != that.objectId) {
			return false;
		}

		return true;
	}

	/**
	 * Folds the 64-bit id into an int. Example: objectId 7 gives 7 ^ 0 = 7.
	 */
	@Override
	public int hashCode() {
		return (int) (objectId ^ (objectId >>> 32));
	}

}
