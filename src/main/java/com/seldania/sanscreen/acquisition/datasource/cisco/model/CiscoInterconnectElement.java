/*
 * Describes one fabric element seen from a VSAN, keyed by its name, together with its domain,
 * addresses, free-form info lines and interconnect ports. Ports are created through
 * createInterconnectPort with this element as parent, and checkIntegrity requires the name and
 * fabric name to pass WWN validation.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

import java.util.LinkedList;
import java.util.List;

public class CiscoInterconnectElement extends BaseModelChild<CiscoVsan> implements Keyable1<String> {

	@NodeAttribute
	private String name = null;

	@NodeAttribute
	private IeType type = null;

	@NodeAttribute
	private String fabricName = null;

	@NodeAttribute
	private int domainId = 0;

	@NodeAttribute
	private String logicalName = null;

	@NodeAttribute
	private String ipAddress = null;

	/**
	 * Returned directly by getInfoList, so callers add lines to this list itself.
	 */
	@NodeAttribute
	private final List<String> infoList = new LinkedList<>();

	/**
	 * Created with the field, so each element owns a non-null port collection from construction.
	 */
	@NodeChild
	private final CiscoInterconnectPorts interconnectPorts = new CiscoInterconnectPorts(this);

	CiscoInterconnectElement(CiscoVsan parent) {
		super(CiscoInterconnectElement.class.getSimpleName(), parent);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IeType getType() {
		return type;
	}

	public void setType(IeType type) {
		this.type = type;
	}

	public String getFabricName() {
		return fabricName;
	}

	public void setFabricName(String fabricName) {
		this.fabricName = fabricName;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public List<String> getInfoList() {
		return infoList;
	}

	public CiscoInterconnectPorts getInterconnectPorts() {
		return interconnectPorts;
	}

	/**
	 * Builds a port with this element as parent and sets its name; this method does not add it to
	 * interconnectPorts.
	 */
	public CiscoInterconnectPort createInterconnectPort(String name) {
		CiscoInterconnectPort port = new CiscoInterconnectPort(this);
		port.setName(name);
		return port;
	}

	@Override
	public String getKey1() {
		return name;
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		if (!WwnUtil.isValidWWN(getName())) {
			throw new IntegrityException("Invalid name: " + getName());
		}
		if (!WwnUtil.isValidWWN(getFabricName(), true, true)) {
			throw new IntegrityException("Invalid fabric name: " + getFabricName());
		}
	}

}
