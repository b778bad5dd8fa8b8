/*
 * Models one flash device as a child of a ZapiCluster. checkIntegrity requires node and
 * serialNumber, the same two fields that getKey1 joins into the key, which toString also returns.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A flash device (Flash Cache card) of a node, keyed by node and serial number.
 */
public class ZapiFlashDevice extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String node;

	@NodeAttribute private String serialNumber;

	/**
	 * Boxed Integer, so null means not set, and values above Integer.MAX_VALUE (2147483647) cannot
	 * be stored.
	 */
	@NodeAttribute private Integer capacity;

	/**
	 * Free text that is not part of the key, so a change of status keeps the device's identity.
	 */
	@NodeAttribute private String status;

	ZapiFlashDevice(ZapiCluster parent) {
		super(ZapiFlashDevice.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(node, "node");
		checkDefined(serialNumber, "serialNumber");
	}

	@Override
	public String getKey1() {
		return getKey(this, node, serialNumber);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Integer getCapacity() {
		return capacity;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
