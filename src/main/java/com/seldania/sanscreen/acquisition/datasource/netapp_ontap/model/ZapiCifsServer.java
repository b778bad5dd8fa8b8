/*
 * Records one CIFS server entry under a ZapiCluster, pairing a cifsServer value with the vServer
 * it belongs to. Both checkIntegrity and getKey1 use only vServer, so cifsServer may stay null and
 * has no effect on identity, and toString returns the key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiCifsServer extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute
	private String cifsServer;
	@NodeAttribute
	private String vServer;

	ZapiCifsServer(ZapiCluster parent) {
		super(ZapiCifsServer.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServer, "vserver");
	}

	@Override
	public String getKey1() {
		return getKey(this, vServer);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getCifsServer() {
		return cifsServer;
	}

	public void setCifsServer(String cifsServer) {
		this.cifsServer = cifsServer;
	}

	public String getVServer() {
		return vServer;
	}

	/**
	 * Stored without checks; changing it changes what getKey1 and toString return for this node.
	 */
	public void setVServer(String vServer) {
		this.vServer = vServer;
	}
}
