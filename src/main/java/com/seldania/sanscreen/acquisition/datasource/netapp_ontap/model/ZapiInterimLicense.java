/*
 * Models one license entry as a child of a ZapiCluster. checkIntegrity requires only service. The
 * key joins service with serialNumber, which goes through getKeyOrDefault because it may be unset,
 * and toString returns that key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A license of a cluster below ONTAP 8.2, keyed by its service and serial number.
 */
public class ZapiInterimLicense extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String service;

	@NodeAttribute private String code;

	/**
	 * description and code are excluded from the key, so entries for one service differ only by
	 * serial number; two entries with equal or missing serial numbers share a key.
	 */
	@NodeAttribute private String description;

	@NodeAttribute private String serialNumber;

	ZapiInterimLicense(ZapiCluster parent) {
		super(ZapiInterimLicense.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(service, "service");
	}

	@Override
	public String getKey1() {
		return getKey(this, service, getKeyOrDefault(serialNumber));
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
