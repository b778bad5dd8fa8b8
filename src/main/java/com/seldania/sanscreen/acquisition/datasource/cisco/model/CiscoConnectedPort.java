package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

/**
 * Information about connected devices from a configured interface.
 */
public class CiscoConnectedPort extends BaseModelChild<CiscoIf> implements Keyable1<String> {

	/**
	 * Types of equipment attached to a Cisco device
	 */
	public enum DeviceType {
		/** Directly connected switch */
		SWITCH,
		/** Connected to a NPV switch */
		NPV_SWITCH,
		/** Physical devices (usually, but not limited to to HBA ports) */
		OTHER_PHYSICAL,
		/** Unidentified device */
		UNIDENTIFIED
	}


	@NodeAttribute
	private String portWwn = null;

	@NodeAttribute
	private String nodeWwn = null;

	@NodeAttribute
	private Integer vsanIndex = null;

	/**
	 * Starts as UNIDENTIFIED rather than null because isSwitchPort and isPhysicalPort switch on
	 * it; a null here would throw NullPointerException.
	 */
	@NodeAttribute
	private DeviceType deviceType = DeviceType.UNIDENTIFIED;

	@NodeAttribute
	private String deviceIpAddress = null;

	@NodeAttribute
	private String deviceLogicalName = null;


	CiscoConnectedPort(final CiscoIf parent) {
		super(CiscoConnectedPort.class.getSimpleName(), parent);
	}


	/**
	 * @return the portWwn
	 */
	public String getPortWwn() {
		return portWwn;
	}


	/**
	 * @param portWwn the portWwn to set
	 */
	public void setPortWwn(String portWwn) {
		this.portWwn = portWwn;
	}


	/**
	 * @return the nodeWwn
	 */
	public String getNodeWwn() {
		return nodeWwn;
	}


	/**
	 * @param nodeWwn the nodeWwn to set
	 */
	public void setNodeWwn(String nodeWwn) {
		this.nodeWwn = nodeWwn;
	}


	public DeviceType getDeviceType() {
		return deviceType;
	}


	/**
	 * Must not be given null, for the same reason.
	 */
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}


	/**
	 * @return the deviceIpAddress
	 */
	public String getDeviceIpAddress() {
		return deviceIpAddress;
	}


	/**
	 * @param deviceIpAddress the deviceIpAddress to set
	 */
	public void setDeviceIpAddress(String deviceIpAddress) {
		this.deviceIpAddress = deviceIpAddress;
	}


	/**
	 * @return the deviceLogicalName
	 */
	public String getDeviceLogicalName() {
		return deviceLogicalName;
	}


	/**
	 * @param deviceLogicalName the deviceLogicalName to set
	 */
	public void setDeviceLogicalName(String deviceLogicalName) {
		this.deviceLogicalName = deviceLogicalName;
	}


	/**
	 * True only for SWITCH and NPV_SWITCH.
	 */
	public boolean isSwitchPort() {
		switch (deviceType) {
			case NPV_SWITCH:
			case SWITCH:
				return true;
			default:
				return false;
		}
	}


	/**
	 * Every type except UNIDENTIFIED counts as physical, so every switch port is also a physical
	 * port.
	 */
	public boolean isPhysicalPort() {
		switch (deviceType) {
			case NPV_SWITCH:
			case SWITCH:
			case OTHER_PHYSICAL:
				return true;
			default:
				return false;
		}
	}


	/**
	 * @return the vsan index
	 */
	public Integer getVsanIndex() {
		return vsanIndex;
	}


	/**
	 * @param vsanIndex the vsan index to set
	 */
	public void setVsan(int vsanIndex) {
		this.vsanIndex = vsanIndex;
	}


	/**
	 * False when either index is unknown. A port on VSAN 10 checked against a VSAN with index 20
	 * gives true; a port with no index gives false.
	 */
	public boolean hasConflictingVsan(final CiscoVsan vsan) {
		return vsanIndex != null && vsan != null && !vsanIndex.equals(vsan.getIndex());
	}


	// --------------------------------------------------------------
	// Naturalkey methods
	// --------------------------------------------------------------

	@Override
	public String getKey1() {
		// The port WWN is the natural key.
		return portWwn;
	}


	@Override
	public void checkIntegrity() throws IntegrityException {
		if (!WwnUtil.isValidWWN(portWwn)) {
			throw new IntegrityException("Invalid port WWN: " + portWwn);
		}
		// The node WWN goes through isValidWWN with both extra flags set, a different check from
		// the one applied to the port WWN.
		if (!WwnUtil.isValidWWN(nodeWwn, true, true)) {
			throw new IntegrityException("Invalid peer node WWN: " + nodeWwn);
		}
	}
}
