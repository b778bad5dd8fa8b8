/*
 * Models one mapping between an igroup and a LUN as a ZapiCluster child, identified by the pair of
 * their UUIDs. checkIntegrity requires both UUIDs, and getKey1 combines them with the igroup
 * first. lunId, vServer and path are carried along without any check.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiLunMap extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
	@NodeAttribute private String iGroupUuid;
	@NodeAttribute private String lunUuid;
	/**
	 * lunId is a boxed Long, so an unreported id stays null.
	 */
	@NodeAttribute private Long   lunId;
	@NodeAttribute private String vServer;
	@NodeAttribute private String path;  

	ZapiLunMap(ZapiCluster parent) {
		super(ZapiLunMap.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// These labels name the missing value in whatever checkDefined reports.
		checkDefined(iGroupUuid, "igroup uuid");
		checkDefined(lunUuid, "lun uuid");
	}

	@Override
	public String getKey1() {
		// The igroup UUID comes before the LUN UUID, so swapping them would produce different keys
		// for the same mapping.
		return getKey(this, iGroupUuid, lunUuid);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getIGroupUuid() {
		return iGroupUuid;
	}

	public void setIGroupUuid(String iGroupUuid) {
		this.iGroupUuid = iGroupUuid;
	}

	public String getLunUuid() {
		return lunUuid;
	}

	public void setLunUuid(String lunUuid) {
		this.lunUuid = lunUuid;
	}

	public Long getLunId() {
		return lunId;
	}

	public void setLunId(Long lunId) {
		this.lunId = lunId;
	}

	public String getVServer() {
		return vServer;
	}

	public void setVServer(String vServer) {
		this.vServer = vServer;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
