/*
 * Describes one file open within a CIFS session on a ZapiCluster, tied to that session through
 * sessionId and connectionId. checkIntegrity checks four of the five attributes, all except share,
 * and getKey1 joins those same four in the order vserver, connectionId, fileId, sessionId. share
 * is neither checked nor part of the key, and toString returns the key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiCifsSessionFile extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute
	private Long connectionId;
	@NodeAttribute
	private Long fileId;
	@NodeAttribute
	private String share;
	@NodeAttribute
	private String vserver;
	@NodeAttribute
	private String sessionId;

	ZapiCifsSessionFile(ZapiCluster parent) {
		super(ZapiCifsSessionFile.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vserver, "vServer");
		checkDefined(connectionId, "connection id");
		checkDefined(fileId, "file id");
		checkDefined(sessionId, "session id");
	}

	@Override
	public String getKey1() {
		// connectionId is passed without getKeyOrDefault here because, unlike in ZapiCifsSession,
		// checkIntegrity requires it.
		return getKey(this, vserver, connectionId, fileId, sessionId);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}

	public Long getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(Long connectionId) {
		this.connectionId = connectionId;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
