/*
 * Holds one aggregate status entry under a ZapiCluster, keyed by uuid, which checkIntegrity
 * requires. It owns a ZapiPlexes set of plex children, and newPlex builds a ZapiPlex with this
 * entry as its parent.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiAggrStatusInfo extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	/**
	 * Field initialization runs after the super call in either constructor, so each instance has
	 * this set before its constructor body ends.
	 */
	@NodeChild private final ZapiPlexes plexes = new ZapiPlexes(this);

	@NodeAttribute protected String uuid;

	@NodeAttribute private String name;

	ZapiAggrStatusInfo(ZapiCluster parent) {
		super(ZapiAggrStatusInfo.class.getSimpleName(), parent);
	}

	/**
	 * Lets a subclass pass its own node name while keeping the plexes set and the uuid key.
	 */
	protected ZapiAggrStatusInfo(String xmlNodeName, ZapiCluster parent) {
		super(xmlNodeName, parent);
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ZapiPlexes getPlexes() {
		return plexes;
	}

	public ZapiPlex newPlex() {
		return new ZapiPlex(this);
	}

}
