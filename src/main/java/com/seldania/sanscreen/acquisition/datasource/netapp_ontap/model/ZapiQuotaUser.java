/*
 * Models one user or group of a ZapiQuota, as a child of that quota rather than of the cluster.
 * userId is both the one field checkIntegrity requires and the whole key, which toString returns.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A user or group that a quota applies to, keyed by its user id.
 */
public class ZapiQuotaUser extends XmlChildNode<ZapiQuota> implements ZapiXmlNode {

	@NodeAttribute private String userId;

	/**
	 * userName and type stay outside the key, so entries with the same userId but different names
	 * share one key.
	 */
	@NodeAttribute private String userName;

	@NodeAttribute private String type;

	ZapiQuotaUser(ZapiQuota parent) {
		super(ZapiQuotaUser.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(userId, "userId");
	}

	@Override
	public String getKey1() {
		return getKey(this, userId);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setType(String type) {
		this.type = type;
	}
}
