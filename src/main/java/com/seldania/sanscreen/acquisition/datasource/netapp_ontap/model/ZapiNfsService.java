/*
 * Models the NFS service entry of one virtual server as a ZapiCluster child, keyed only by the
 * vServer value. Whether NFS access is enabled is kept as a nullable Boolean.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiNfsService extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
	@NodeAttribute private String vServer; 
	@NodeAttribute private Boolean isNfsAccessEnabled;

	ZapiNfsService(ZapiCluster parent) {
		super(ZapiNfsService.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// Only vServer is required, because it is the whole key.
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

	/**
	 * The accessors use a lowercase "v" after get and set, unlike the getVServer naming in
	 * ZapiLunMap.
	 */
	public String getvServer() {
		return vServer;
	}

	public void setvServer(String vServer) {
		this.vServer = vServer;
	}

	public Boolean getNfsAccessEnabled() {
		return isNfsAccessEnabled;
	}

	public void setNfsAccessEnabled(Boolean nfsAccessEnabled) {
		isNfsAccessEnabled = nfsAccessEnabled;
	}
}
