/*
 * Models one initiator group as a child of a ZapiCluster, identified by uuid alone. checkIntegrity
 * requires only uuid, getKey1 uses only uuid, and toString returns that key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * An initiator group, keyed by its uuid. The initiator names are kept comma separated.
 */
public class ZapiIgroup extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String uuid;

	/**
	 * The group name and vServer are not in the key, so two groups with the same name on different
	 * vservers stay apart only through their uuids.
	 */
	@NodeAttribute private String iGroup;

	@NodeAttribute private String type;

	@NodeAttribute private String vServer;

	/**
	 * Stored as one string that nothing here splits, so readers must split the list themselves.
	 */
	@NodeAttribute private String initiatorNames;

	ZapiIgroup(ZapiCluster parent) {
		super(ZapiIgroup.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(uuid, "uuid");
	}

	@Override
	public String getKey1() {
		return getKey(this, uuid);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getiGroup() {
		return iGroup;
	}

	public void setIGroup(String iGroup) {
		this.iGroup = iGroup;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getvServer() {
		return vServer;
	}

	public void setVServer(String vServer) {
		this.vServer = vServer;
	}

	public String getInitiatorNames() {
		return initiatorNames;
	}

	public void setInitiatorNames(String initiatorNames) {
		this.initiatorNames = initiatorNames;
	}
}
