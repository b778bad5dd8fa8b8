/*
 * Models a host initiator owned by the cluster: its port address, port type, connection state and
 * the id of the initiator group it belongs to. getGroup turns that id into the group object
 * through the parent cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;

public class XtremioInitiator extends XtremioBase<XtremioCluster> {

	@NodeAttribute
	private String portAddress = null;
	@NodeAttribute
	private XtremioPortType portType = null;
	@NodeAttribute
	private XtremioConnectionState connectionState = null;
	/**
	 * Null means the initiator is in no group; getGroup depends on this.
	 */
	@NodeAttribute
	private Long groupId = null;

	XtremioInitiator(XtremioCluster cluster) {
		super(XtremioInitiator.class.getSimpleName(), cluster);
	}

	public String getPortAddress() {
		return portAddress;
	}

	public void setPortAddress(String portAddress) {
		this.portAddress = portAddress;
	}

	public XtremioPortType getPortType() {
		return portType;
	}

	public void setPortType(XtremioPortType portType) {
		this.portType = portType;
	}

	public XtremioConnectionState getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(XtremioConnectionState connectionState) {
		this.connectionState = connectionState;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	/**
	 * Looks the stored id up in the parent cluster's initiator-group collection, so the group must
	 * be added there for the lookup to find it. With no group id it returns null without touching
	 * the cluster.
	 */
	public XtremioInitiatorGroup getGroup() {
		if (groupId != null) {
			return getParent().getInitiatorGroups().get(groupId);
		} else {
			return null;
		}
	}
}
