/*
 * JAXB-bound snapshot of one virtual machine. Because access is by field, the private fields are
 * marshalled directly and the class needs no getters. objectID is written as an XML attribute, and
 * every other field becomes a child element. The setters are package-private, so only code in this
 * package can fill an instance.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Virtual machine, as the server reports it. Every field but objectID becomes a child element
 * named after the field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerVirtualMachine {

	/**
	 * Marshalled as an attribute of the element rather than as a child element.
	 */
	@XmlAttribute
	private long objectID;

	private String oid;
	private String name;
	private String dnsName;
	private String ips;
	private String powerState;
	private long powerStateChangeTime;
	private String guestState;
	private String os;
	private int processors;
	private int memory;
	/**
	 * dataStoreId and hostId are boxed, so they can be null. JAXB leaves out the element for a
	 * null field by default, while a primitive such as processors is always written, even when it
	 * is 0.
	 */
	private Long dataStoreId;
	private Long hostId;
	private long provisionedCapacityMB;
	private long usedCapacityMB;

	/**
	 * All the setters only assign. None of them checks its value or derives other fields from it.
	 */
	void setObjectID(long objectID) {
		this.objectID = objectID;
	}

	void setOid(String oid) {
		this.oid = oid;
	}

	void setName(String name) {
		this.name = name;
	}

	void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	void setIps(String ips) {
		this.ips = ips;
	}

	void setPowerState(String powerState) {
		this.powerState = powerState;
	}

	void setPowerStateChangeTime(long powerStateChangeTime) {
		this.powerStateChangeTime = powerStateChangeTime;
	}

	void setGuestState(String guestState) {
		this.guestState = guestState;
	}

	void setOs(String os) {
		this.os = os;
	}

	void setProcessors(int processors) {
		this.processors = processors;
	}

	void setMemory(int memory) {
		this.memory = memory;
	}

	void setDataStoreId(Long dataStoreId) {
		this.dataStoreId = dataStoreId;
	}

	void setHostId(Long hostId) {
		this.hostId = hostId;
	}

	void setProvisionedCapacityMB(long provisionedCapacityMB) {
		this.provisionedCapacityMB = provisionedCapacityMB;
	}

	void setUsedCapacityMB(long usedCapacityMB) {
		this.usedCapacityMB = usedCapacityMB;
	}
}
