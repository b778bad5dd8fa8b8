/*
 * Holds one adapter record under a ZapiCluster as a set of node attributes filled through setters.
 * The node and the adapter name together identify the record. checkIntegrity requires both,
 * getKey1 builds the key from them, and toString returns that key. Only the setters for these two
 * fields pass through checkKeyAssign. The ZapiAdapters set defined alongside collects these
 * records under the same cluster parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiAdapter extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	/**
	 * The adapter name is one half of the key, so it must be set before checkIntegrity passes.
	 */
	@NodeAttribute private String name;

	@NodeAttribute private String node;

	@NodeAttribute private String type;

	@NodeAttribute private String model;

	@NodeAttribute private String state;

	@NodeAttribute private String nodeWwn;

	@NodeAttribute private String portWwn;

	/**
	 * Boxed numeric and Boolean attributes stay null when they are not set, and unboxing a null
	 * result from their getters into a primitive throws NullPointerException.
	 */
	@NodeAttribute private Integer linkRate;

	@NodeAttribute private String firmwareRev;

	@NodeAttribute private String hardwareRev;

	@NodeAttribute private Boolean isEnabled;

	@NodeAttribute private String baseWwn;

	@NodeAttribute private Boolean isRedundant;

	ZapiAdapter(ZapiCluster parent) {
		// Passes the simple class name "ZapiAdapter" and the parent cluster to the base
		// constructor.
		super(ZapiAdapter.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(name, "name");
		checkDefined(node, "node");
	}

	@Override
	public String getKey1() {
		// The node comes before the name in the key, so adapter "0a" on node "n1" is keyed from
		// ("n1", "0a").
		return getKey(this, node, name);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// The field label, the current name and the new name go to checkKeyAssign before the field
		// changes, because name is part of the key.
		checkKeyAssign("name", this.name, name);
		this.name = name;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		// Same handling as setName, since node is the other part of the key.
		checkKeyAssign("node", this.node, node);
		this.node = node;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public Integer getLinkRate() {
		return linkRate;
	}

	public void setLinkRate(Integer linkRate) {
		this.linkRate = linkRate;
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

	/**
	 * The getter is named getEnabled although the field is isEnabled, and it returns null when the
	 * attribute was never set.
	 */
	public Boolean getEnabled() {
		return isEnabled;
	}

	public void setEnabled(Boolean enabled) {
		isEnabled = enabled;
	}

	public String getBaseWwn() {
		return baseWwn;
	}

	public void setBaseWwn(String baseWwn) {
		this.baseWwn = baseWwn;
	}

	public Boolean getRedundant() {
		return isRedundant;
	}

	public void setRedundant(Boolean redundant) {
		isRedundant = redundant;
	}
}
