/*
 * Holds one CIFS session seen on a ZapiCluster: its session id, connection id, client address,
 * continuous-availability flag, vserver and user names. The key joins sessionId with connectionId
 * passed through getKeyOrDefault, so the same session id on two connections yields two keys.
 * vserver is not part of the key, checkIntegrity checks only sessionId, and no setter validates
 * its input.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiCifsSession extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute
	private String sessionId;
	@NodeAttribute
	private Long connectionId;
	@NodeAttribute
	private String address;
	/**
	 * Kept as a String rather than a Boolean, so whatever text was set is stored unchanged.
	 */
	@NodeAttribute
	private String continuouslyAvailable;
	@NodeAttribute
	private String vserver;
	@NodeAttribute
	private String unixUser;
	@NodeAttribute
	private String windowsUser;

	ZapiCifsSession(ZapiCluster parent) {
		super(ZapiCifsSession.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(sessionId, "session id");
	}

	@Override
	public String getKey1() {
		// sessionId goes to getKey directly but connectionId is wrapped in getKeyOrDefault;
		// checkIntegrity requires only sessionId, so connectionId may still be null when the key
		// is built.
		return getKey(this, sessionId, getKeyOrDefault(connectionId));
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Long getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(Long connectionId) {
		this.connectionId = connectionId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContinuouslyAvailable() {
		return continuouslyAvailable;
	}

	public void setContinuouslyAvailable(String continuouslyAvailable) {
		this.continuouslyAvailable = continuouslyAvailable;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getUnixUser() {
		return unixUser;
	}

	public void setUnixUser(String unixUser) {
		this.unixUser = unixUser;
	}

	public String getWindowsUser() {
		return windowsUser;
	}

	public void setWindowsUser(String windowsUser) {
		this.windowsUser = windowsUser;
	}
}
