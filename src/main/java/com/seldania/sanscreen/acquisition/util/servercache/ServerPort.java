/*
 * Holds one port's role and WWN, keyed by an objectId attribute. The setters are package-private,
 * so only code in this package fills them.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Port.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerPort {

	@XmlAttribute
	private final long objectId;
	private String role;
	private String wwn;

	private ServerPort() { //For JAXB
		objectId = 0;
	}

	ServerPort(long objectId) {
		this.objectId = objectId;
	}

	public long getObjectId() {
		return objectId;
	}

	public String getRole() {
		return role;
	}

	void setRole(String role) {
		this.role = role;
	}

	public String getWwn() {
		return wwn;
	}

	void setWwn(String wwn) {
		this.wwn = wwn;
	}

	/**
	 * Two ports are equal when their objectIds match, whatever their role or WWN. This is what
	 * lets the HashSets in ServerStoragePorts drop repeats.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ServerPort that = (ServerPort) o;

		if (objectId != that.objectId) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (objectId ^ (objectId >>> 32));
	}

}
