/*
 * Models one network port as a ZapiCluster child, identified by the owning node's name plus the
 * port name. checkIntegrity and the port setter both label the port field "name", and getKey1
 * combines node, then port. Speed, duplex, status, MTU, MAC and role are stored as raw strings.
 * Two separate Boolean admin-up fields each have their own accessors.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiNetPort extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
	@NodeAttribute private String node;
	@NodeAttribute private String port;
	@NodeAttribute private String operSpeed;
	@NodeAttribute private String operDuplex;
	/**
	 * isAdministrativeUp is used through setAdministrativeUp and getAdministrativeUp, while
	 * isAdminUp is used through setAdminUp and getAdminUp; nothing links the two, so setting one
	 * leaves the other unchanged.
	 */
	@NodeAttribute private Boolean isAdministrativeUp;
	@NodeAttribute private String healthStatus;
	@NodeAttribute private String linkStatus;
	@NodeAttribute private String portType;
	@NodeAttribute private String ipSpace;
	@NodeAttribute private Boolean isAdminUp;
	@NodeAttribute private String macAddress;
	/**
	 * mtu and operSpeed are Strings, so no numeric parsing or range check happens here.
	 */
	@NodeAttribute private String mtu;
	@NodeAttribute private String role;

	ZapiNetPort(ZapiCluster parent) {
		super(ZapiNetPort.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(node, "node");
		// The port field is reported under the label "name", matching the label used in setPort.
		checkDefined(port, "name");
	}

	@Override
	public String getKey1() {
		// The node comes before the port, so the same port name on two nodes yields two distinct
		// keys.
		return getKey(this, node, port);
	}

	public String getNode() {
		return node;
	}

	public void setNode(String nodeName) {
		// Both key setters pass checkKeyAssign the label, the current value and the new value
		// before assigning.
		checkKeyAssign("node", this.node, nodeName);
		this.node = nodeName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		checkKeyAssign("name", this.port, port);
		this.port = port;
	}

	public String getOperSpeed() {
		return operSpeed;
	}

	public void setOperSpeed(String operSpeed) {
		this.operSpeed = operSpeed;
	}

	public String getOperDuplex() {
		return operDuplex;
	}

	public void setOperDuplex(String operDuplex) {
		this.operDuplex = operDuplex;
	}

	public String getHealthStatus() {
		return healthStatus;
	}

	public void setHealthStatus(String healthStatus) {
		this.healthStatus = healthStatus;
	}

	public void setAdministrativeUp(Boolean isAdministrativeUp) {
		this.isAdministrativeUp = isAdministrativeUp;
	}

	public String getIpSpace() {
		return ipSpace;
	}

	public void setIpSpace(String ipSpace) {
		this.ipSpace = ipSpace;
	}

	public String getLinkStatus() {
		return linkStatus;
	}

	public void setLinkStatus(String linkStatus) {
		this.linkStatus = linkStatus;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMtu() {
		return mtu;
	}

	public void setMtu(String mtu) {
		this.mtu = mtu;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Boolean getAdminUp() {
		return isAdminUp;
	}

	public void setAdminUp(Boolean adminUp) {
		isAdminUp = adminUp;
	}

	public void setPortType(String portType) {
		this.portType = portType;
	}

	public String getPortType() {
		return this.portType;
	}

	public Boolean getAdministrativeUp() {
		return this.isAdministrativeUp;
	}
}
