/*
 * Contract for each vendor generator: recognizing its WWNs, generating port WWNs per blade, and
 * mapping between chassis, VSAN and logical switch WWNs.
 */
package com.seldania.sanscreen.task.simulation.port;

public abstract class VendorPortGenerator {
	public abstract boolean checkVendor(String wwn);
	public abstract String[] bladePorts2WWN(String chassisWwn,int bladeNumber, int numberOfPorts) throws PortResolverException;
	public abstract BladePort WWN2BladePort(String wwn) throws PortResolverException;
	public abstract String chassis2VsanWwn(String chassisWwn,short vsanId);
	public abstract String vsan2LogicalSwitchWwn(String wwn);
	public abstract String chassis2LogicalSwitchWwn(String wwn,short vsanId);
	/**
	 * Only eight colon-separated hex pairs pass. Characters 6 to 13 are the third to fifth octets,
	 * so 10:00:00:60:69:12:4c:cb yields 00:60:69.
	 */
	protected String extractVendorFromWWN(String wwn) {
		if(!wwn.matches("(?:[0-9a-fA-F]{2}\\:){7}[0-9a-fA-F]{2}")) {
			return "unknown";
		}
		return wwn.substring(6,14);
	}
	public abstract String vsanWwn2chassisWwn(String vsanWwn);
	public abstract String getVendor();
	public abstract int getPortIndexLowerBound();
}
