package com.seldania.sanscreen.task.simulation.port.cisco;

import com.seldania.sanscreen.task.simulation.port.BladePort;
import com.seldania.sanscreen.task.simulation.port.PortResolverException;
import com.seldania.sanscreen.task.simulation.port.VendorPortGenerator;

/**
 * Port generator for Cisco switches. A port WWN is the chassis WWN with its first two bytes
 * replaced by "2" and the port index in three hex digits: index = (blade - 1) * 32 + port, ports
 * counted from 1 (a plain switch, blade 0 or less, counts its ports from 1 up to 4095). Each VSAN
 * is a logical switch named by the chassis WWN and the VSAN id.
 */
public class PortGenerator extends VendorPortGenerator {

	private static final int PORTS_PER_BLADE = 32;
	private final String VSAN_SUFFIX = "-VSAN";

	/**
	 * Vendor prefixes, compared case-insensitively with what extractVendorFromWWN returns.
	 */
	static String[] ciscoID = { "00:05:30", "00:0B:BE", "00:0D:EC" };

	@Override
	public boolean checkVendor(String chassisWWN) {
		String vendorID = extractVendorFromWWN(chassisWWN);
		for (String id : ciscoID) {
			if (vendorID.equalsIgnoreCase(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String[] bladePorts2WWN(String chassisWWN, int bladeNumber, int numberOfPorts) throws PortResolverException {
		if (chassisWWN == null) {
			throw new PortResolverException("Chassis WWN wasn't set");
		}
		int first = bladeNumber > 0 ? (bladeNumber - 1) * PORTS_PER_BLADE : 0;
		if (numberOfPorts < 0 || (bladeNumber > 0 && numberOfPorts > PORTS_PER_BLADE) || first + numberOfPorts > 0xfff) {
			throw new PortResolverException("Can't generate " + numberOfPorts + " ports for cisco blade " + bladeNumber);
		}
		String[] portsWWN = new String[numberOfPorts];
		for (int i = 0; i < numberOfPorts; i++) {
			String index = String.format("2%03x", first + i + 1);
			portsWWN[i] = (index.substring(0, 2) + ":" + index.substring(2) + chassisWWN.substring(5)).toUpperCase();
		}
		return portsWWN;
	}

	@Override
	public BladePort WWN2BladePort(String wwn) throws PortResolverException {
		if (wwn == null || !wwn.matches("2[0-9a-fA-F]:[0-9a-fA-F]{2}:.*")) {
			throw new PortResolverException("Not a cisco port WWN: " + wwn);
		}
		int index = Integer.parseInt(wwn.substring(1, 2) + wwn.substring(3, 5), 16) - 1;
		if (index < 0) {
			throw new PortResolverException("Not a cisco port WWN: " + wwn);
		}
		return new BladePort((byte) (index / PORTS_PER_BLADE + 1), (byte) (index % PORTS_PER_BLADE + 1));
	}

	@Override
	public String chassis2VsanWwn(String wwn, short vsanId) {
		return String.format("%s%s%04d", wwn, VSAN_SUFFIX, vsanId & 0x0fff).toUpperCase();
	}

	@Override
	public String vsan2LogicalSwitchWwn(String wwn) {
		return wwn;
	}

	@Override
	public String chassis2LogicalSwitchWwn(String wwn, short vsanId) {
		return vsan2LogicalSwitchWwn(chassis2VsanWwn(wwn, vsanId)).toUpperCase();
	}

	@Override
	public String vsanWwn2chassisWwn(String vsanWwn) {
		int suffix = vsanWwn.indexOf(VSAN_SUFFIX);
		return suffix < 0 ? null : vsanWwn.substring(0, suffix).toUpperCase();
	}

	@Override
	public String getVendor() {
		return "Cisco";
	}

	@Override
	public int getPortIndexLowerBound() {
		return 1;
	}
}
