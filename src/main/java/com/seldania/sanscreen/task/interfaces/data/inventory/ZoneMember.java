/*
 * Serializable record of one zone member, holding its id, its ZoneMemberType, a WWN, and port,
 * device and zone ids. isWWNZoning classifies the member from its type alone.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import java.io.Serializable;

public class ZoneMember implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private ZoneMemberType type;
	private String wwn;
	private Long portId;
	private Long deviceId;
	private Long zoneId;

	public ZoneMember(Long id, String wwn, ZoneMemberType type, Long portId, Long deviceId, Long zoneId) {
		this.wwn = wwn;
		this.type = type;
		this.id = id;
		this.deviceId = deviceId;
		this.portId = portId;
		this.zoneId = zoneId;
	}

	public Long getId() {
		return id;
	}

	public ZoneMemberType getType() {
		return type;
	}

	public String getWwn() {
		return wwn;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public Long getPortId() {
		return portId;
	}

	public Long getZoneId() {
		return zoneId;
	}

	/**
	 * Returns false only when the type is ZoneMemberType.SWITCH_PORT; any other type gives true. A
	 * null type also gives true, because the equals call runs on the constant and so does not fail
	 * on null.
	 */
	public boolean isWWNZoning() {
		return !ZoneMemberType.SWITCH_PORT.equals(type);
	}

	@Override
	public String toString() {
		return "ZoneMember{" + "id=" + id + ", type=" + type + ", wwn='" + wwn + '\'' + ", portId=" + portId + ", deviceId=" + deviceId + ", zoneiD="
				+ zoneId + '}';
	}
}
