/*
 * Holds one node name and the name of its partner node as a ZapiCluster child. It is keyed by the
 * node name alone, and checkIntegrity requires only that name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiMetroclusterNode extends XmlChildNode<ZapiCluster>
		implements ZapiXmlNode {
	@NodeAttribute private String nodeName;
	@NodeAttribute private String partnerNodeName;

	ZapiMetroclusterNode(ZapiCluster parent) {
		super(ZapiMetroclusterNode.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// The label "node" differs from the field name nodeName.
		checkDefined(nodeName, "node");
	}

	@Override
	public String getKey1() {
		return getKey(this, nodeName);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	/**
	 * The accessors are named getNode and setNode, but they read and write the nodeName field.
	 */
	public String getNode() {
		return nodeName;
	}

	public void setNode(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getPartnerNodeName() {
		return partnerNodeName;
	}

	public void setPartnerNodeName(String partnerNodeName) {
		this.partnerNodeName = partnerNodeName;
	}
}
