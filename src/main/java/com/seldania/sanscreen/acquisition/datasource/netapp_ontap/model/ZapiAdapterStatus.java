/*
 * Holds one status value for an adapter on a node under a ZapiCluster. The node and adapter
 * together form the key and are required by checkIntegrity, and only their setters go through
 * checkKeyAssign.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiAdapterStatus extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String node;

	@NodeAttribute private String adapter;

	@NodeAttribute private String status;

	ZapiAdapterStatus(ZapiCluster parent) {
		super(ZapiAdapterStatus.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(node, "node");
		checkDefined(adapter, "adapter");
	}

	@Override
	public String getKey1() {
		// The node comes before the adapter in the key, the same node-first order that ZapiAdapter
		// uses.
		return getKey(this, node, adapter);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		checkKeyAssign("node", this.node, node);
		this.node = node;
	}

	public String getAdapter() {
		return adapter;
	}

	public void setAdapter(String adapter) {
		checkKeyAssign("adapter", this.adapter, adapter);
		this.adapter = adapter;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		// checkIntegrity does not check status, so a record with a null status still passes.
		this.status = status;
	}

}
