/*
 * Models one netgroup entry of a vserver as a child of a ZapiCluster. checkIntegrity requires
 * vServer and netgroupName. The key adds hostOrGroup so that several entries of one netgroup stay
 * distinct, and toString returns that key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * One line of a vserver's netgroup file: a host or a member netgroup of a netgroup.
 */
public class ZapiFileNetgroupConfig extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String vServer;

	@NodeAttribute private String netgroupName;

	@NodeAttribute private String host;

	@NodeAttribute private String memberNetgroup;

	/**
	 * Feeds only the key. Because checkIntegrity does not require it, a null value goes through
	 * getKeyOrDefault. Two entries of one netgroup with an equal or unset hostOrGroup get the same
	 * key, because host and memberNetgroup are not part of it.
	 */
	@NodeAttribute private String hostOrGroup;

	ZapiFileNetgroupConfig(ZapiCluster parent) {
		super(ZapiFileNetgroupConfig.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(vServer, "vServer");
		checkDefined(netgroupName, "netgroupName");
	}

	@Override
	public String getKey1() {
		return getKey(this, vServer, netgroupName, getKeyOrDefault(hostOrGroup));
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getvServer() {
		return vServer;
	}

	public void setvServer(String vServer) {
		this.vServer = vServer;
	}

	public String getNetgroupName() {
		return netgroupName;
	}

	public void setNetgroupName(String netgroupName) {
		this.netgroupName = netgroupName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getMemberNetgroup() {
		return memberNetgroup;
	}

	public void setMemberNetgroup(String memberNetgroup) {
		this.memberNetgroup = memberNetgroup;
	}

	public void setHostOrGroup(String hostOrGroup) {
		this.hostOrGroup = hostOrGroup;
	}
}
