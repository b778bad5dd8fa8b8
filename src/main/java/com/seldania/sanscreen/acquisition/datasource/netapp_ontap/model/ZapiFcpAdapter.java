/*
 * Models one FCP adapter as a child node of a ZapiCluster, holding its identity, WWNs, link and
 * firmware values as annotated attributes that are set one at a time through setters. The node and
 * adapterName pair is both what checkIntegrity checks and what getKey1 builds the key from, so
 * both must be set before either is relied on. toString reuses the same key. The remaining
 * attributes are optional and play no part in identity.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * An FCP target adapter of a node, keyed by node and adapter name.
 */
public class ZapiFcpAdapter extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	/**
	 * Together with adapterName this forms the key, so changing either one changes what getKey1
	 * returns.
	 */
	@NodeAttribute private String node;

	@NodeAttribute private String adapterName;

	@NodeAttribute private String nodeWwn;

	@NodeAttribute private String portWwn;

	/**
	 * Kept as text, while dataLinkRate and maxSpeed are numbers; nothing here converts between the
	 * two forms.
	 */
	@NodeAttribute private String speed;

	@NodeAttribute private String state;

	/**
	 * Boxed Long rather than long, so an absent value stays null instead of reading as 0; the same
	 * holds for maxSpeed and portAddress.
	 */
	@NodeAttribute private Long dataLinkRate;

	@NodeAttribute private String fabricName;

	@NodeAttribute private String firmwareRev;

	@NodeAttribute private String hardwareRev;

	@NodeAttribute private String infoName;

	@NodeAttribute private Long maxSpeed;

	@NodeAttribute private Long portAddress;

	@NodeAttribute private String switchPort;

	ZapiFcpAdapter(ZapiCluster parent) {
		// The simple class name is passed to the base constructor, so renaming this class changes
		// that string.
		super(ZapiFcpAdapter.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(node, "node");
		checkDefined(adapterName, "adapterName");
	}

	@Override
	public String getKey1() {
		return getKey(this, node, adapterName);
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

	public String getAdapterName() {
		return adapterName;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public String getNodeWwn() {
		return nodeWwn;
	}

	public void setNodeWwn(String nodeWwn) {
		this.nodeWwn = nodeWwn;
	}

	public String getPortWwn() {
		return portWwn;
	}

	public void setPortWwn(String portWwn) {
		this.portWwn = portWwn;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Long getDataLinkRate() {
		return dataLinkRate;
	}

	public void setDataLinkRate(Long dataLinkRate) {
		this.dataLinkRate = dataLinkRate;
	}

	public String getFabricName() {
		return fabricName;
	}

	public void setFabricName(String fabricName) {
		this.fabricName = fabricName;
	}

	public String getFirmwareRev() {
		return firmwareRev;
	}

	public void setFirmwareRev(String firmwareRev) {
		this.firmwareRev = firmwareRev;
	}

	public String getHardwareRev() {
		return hardwareRev;
	}

	public void setHardwareRev(String hardwareRev) {
		this.hardwareRev = hardwareRev;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public Long getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(Long maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public Long getPortAddress() {
		return portAddress;
	}

	public void setPortAddress(Long portAddress) {
		this.portAddress = portAddress;
	}

	public String getSwitchPort() {
		return switchPort;
	}

	public void setSwitchPort(String switchPort) {
		this.switchPort = switchPort;
	}
}
