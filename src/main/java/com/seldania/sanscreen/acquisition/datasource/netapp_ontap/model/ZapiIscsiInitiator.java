/*
 * Models one iSCSI initiator session as a child of a ZapiCluster. checkIntegrity requires vServer
 * and node. getKey1 appends targetSessionId through getKeyOrDefault because it may be null, so one
 * initiator logged in over several sessions yields one entry per session. toString returns the
 * key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * An iSCSI initiator logged in to a vserver, keyed by vserver, initiator node name and target
 * session id.
 */
public class ZapiIscsiInitiator extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String vServer;

	@NodeAttribute private String node;

	/**
	 * aliasName and tpGroupName are outside the key and can change without changing the entry's
	 * identity.
	 */
	@NodeAttribute private String aliasName;

	/**
	 * Boxed Long, so a missing session id is null rather than 0; it is the one optional part of
	 * the key.
	 */
	@NodeAttribute private Long targetSessionId;

	@NodeAttribute private String tpGroupName;

	ZapiIscsiInitiator(ZapiCluster parent) {
		super(ZapiIscsiInitiator.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServer, "vServer");
		checkDefined(node, "node");
	}

	@Override
	public String getKey1() {
		return getKey(this, vServer, node, getKeyOrDefault(targetSessionId));
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getvServer() {
		return vServer;
	}

	public void setvServer(String vServer) {
		this.vServer = vServer;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public Long getTargetSessionId() {
		return targetSessionId;
	}

	public void setTargetSessionId(Long targetSessionId) {
		this.targetSessionId = targetSessionId;
	}

	public String getTpGroupName() {
		return tpGroupName;
	}

	public void setTpGroupName(String tpGroupName) {
		this.tpGroupName = tpGroupName;
	}
}
