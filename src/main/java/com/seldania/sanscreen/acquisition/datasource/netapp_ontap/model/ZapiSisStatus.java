/*
 * Models the storage efficiency status of one volume as a child of a ZapiCluster. checkIntegrity
 * requires vServer and volumePath, which form the key returned by getKey1 and toString. state,
 * status, type and the compression flags are descriptive values.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * The storage efficiency (SIS) status of a volume, keyed by vserver and volume path (/vol/name).
 */
public class ZapiSisStatus extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String vServer;

	/**
	 * Used in the key exactly as given; vol1 and /vol/vol1 would give different keys, since
	 * nothing here adds or strips the prefix.
	 */
	@NodeAttribute private String volumePath;

	@NodeAttribute private String state;

	@NodeAttribute private String status;

	@NodeAttribute private String type;

	/**
	 * Both compression flags are boxed Booleans, so null means not reported rather than false.
	 */
	@NodeAttribute private Boolean compressionEnabled;

	@NodeAttribute private Boolean inlineCompressionEnabled;

	ZapiSisStatus(ZapiCluster parent) {
		super(ZapiSisStatus.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServer, "vServer");
		checkDefined(volumePath, "volumePath");
	}

	@Override
	public String getKey1() {
		return getKey(this, vServer, volumePath);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public void setVServer(String vServer) {
		this.vServer = vServer;
	}

	public void setVolumePath(String volumePath) {
		this.volumePath = volumePath;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getCompressionEnabled() {
		return compressionEnabled;
	}

	public void setCompressionEnabled(Boolean compressionEnabled) {
		this.compressionEnabled = compressionEnabled;
	}

	public Boolean getInlineCompressionEnabled() {
		return inlineCompressionEnabled;
	}

	public void setInlineCompressionEnabled(Boolean inlineCompressionEnabled) {
		this.inlineCompressionEnabled = inlineCompressionEnabled;
	}
}
