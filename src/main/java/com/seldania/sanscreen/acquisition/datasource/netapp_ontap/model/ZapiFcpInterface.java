/*
 * Models one FCP logical interface as a child of a ZapiCluster, identified by the vServer and
 * interfaceName pair that checkIntegrity requires and getKey1 joins, with toString returning the
 * same key. The home placement (node, portName) and the current placement (currentNode,
 * currentPort) are kept as separate attributes, and nothing here relates one to the other.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * An FCP logical interface, keyed like its ZapiLif by vserver and interface name. The node field
 * holds the node WWN.
 */
public class ZapiFcpInterface extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String vServer;

	@NodeAttribute private String interfaceName;

	@NodeAttribute private String node;

	@NodeAttribute private String portName;

	@NodeAttribute private String currentNode;

	@NodeAttribute private String currentPort;

	/**
	 * Boxed, so a missing address or relative port id stays null rather than 0.
	 */
	@NodeAttribute private Long portAddress;

	@NodeAttribute private Long relPortId;

	ZapiFcpInterface(ZapiCluster parent) {
		// Passes the simple class name to the base constructor, which ties that string to the
		// class name.
		super(ZapiFcpInterface.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServer, "vServer");
		checkDefined(interfaceName, "interfaceName");
	}

	@Override
	public String getKey1() {
		return getKey(this, vServer, interfaceName);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getVServer() {
		return vServer;
	}

	public void setVServer(String vServer) {
		this.vServer = vServer;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getCurrentNode() {
		return currentNode;
	}

	public void setCurrentNode(String currentNode) {
		this.currentNode = currentNode;
	}

	public String getCurrentPort() {
		return currentPort;
	}

	public void setCurrentPort(String currentPort) {
		this.currentPort = currentPort;
	}

	public Long getPortAddress() {
		return portAddress;
	}

	public void setPortAddress(Long portAddress) {
		this.portAddress = portAddress;
	}

	public Long getRelPortId() {
		return relPortId;
	}

	public void setRelPortId(Long relPortId) {
		this.relPortId = relPortId;
	}
}
