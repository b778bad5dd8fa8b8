/*
 * Holds the configuration of one object store under a ZapiCluster, keyed by its name alone.
 * checkIntegrity requires only that name, while the uuid, s3Name, server and used-space value are
 * optional.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiAggrObjectStoreConfig extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String objectStoreName;

	/**
	 * The uuid is stored here but is not part of the key, unlike in ZapiAggrObjectStore, which
	 * keys on the aggregate name plus this uuid.
	 */
	@NodeAttribute private String objectStoreUuid;

	@NodeAttribute private String s3Name;

	@NodeAttribute private String server;

	/**
	 * Used space is a Long that stays null when unset.
	 */
	@NodeAttribute private Long objectStoreUsedSpace;

	ZapiAggrObjectStoreConfig(ZapiCluster parent) {
		super(ZapiAggrObjectStoreConfig.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(objectStoreName, "object store name");
	}

	@Override
	public String getKey1() {
		// Two configs with the same object store name map to the same key, whatever their uuids or
		// servers.
		return getKey(this, objectStoreName);
	}

	public String getObjectStoreName() {
		return objectStoreName;
	}

	public void setObjectStoreName(String objectStoreName) {
		this.objectStoreName = objectStoreName;
	}

	public String getObjectStoreUuid() {
		return objectStoreUuid;
	}

	public void setObjectStoreUuid(String objectStoreUuid) {
		this.objectStoreUuid = objectStoreUuid;
	}

	public String getS3Name() {
		return s3Name;
	}

	public void setS3Name(String s3Name) {
		this.s3Name = s3Name;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public Long getObjectStoreUsedSpace() {
		return objectStoreUsedSpace;
	}

	public void setObjectStoreUsedSpace(Long objectStoreUsedSpace) {
		this.objectStoreUsedSpace = objectStoreUsedSpace;
	}

}
