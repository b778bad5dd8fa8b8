/*
 * Fallback generator that accepts any string and builds readable port names by appending blade and
 * port numbers to the chassis text. VSAN names append -VSAN and a four-digit number, and the
 * logical switch name equals the VSAN name.
 */
package com.seldania.sanscreen.task.simulation.port.Unknown;

import com.seldania.sanscreen.task.simulation.port.BladePort;
import com.seldania.sanscreen.task.simulation.port.PortResolverException;
import com.seldania.sanscreen.task.simulation.port.VendorPortGenerator;

/**
 * Port generator
 */
public class PortGenerator extends VendorPortGenerator {
    
	private final String VSAN_SUFFIX = "-VSAN";
	private final String LOGICAL_SUFFIX = "";
	
	public boolean checkVendor(String chassisWWN) {
		return true;
	}
	
	@Override
	public String[] bladePorts2WWN(String chassisWWN,int bladeNumber, int numberOfPorts) throws PortResolverException {
		String[] ports = new String[numberOfPorts];
		// Ports are numbered from 1, matching getPortIndexLowerBound. A blade of 0 or more gives
		// names like X->2/1, and a negative blade gives X->1; a count of zero yields an empty
		// array.
		for(int i=1;i<=numberOfPorts;i++) {
			if(bladeNumber >= 0) {
				ports[i-1] = chassisWWN + "->" + bladeNumber+ "/" + i;
			} else {
				ports[i-1] = chassisWWN +"->"+i;
			}
		}
		return ports;
	}
	    
	public BladePort WWN2BladePort(String wwn) throws PortResolverException{
		throw new PortResolverException("Doesn't support WWN2BladePort");
	}

	public String getVendor() {
		return "unknown";
	}
	
	public String chassis2VsanWwn(String wwn,short vsanId) {
		// The mask keeps the low 12 bits, so a negative short such as -1 becomes 4095. Shorter
		// numbers are left-padded to four digits, so 5 becomes 0005.
		String vsan = Integer.toString((vsanId & 0x0fff));
		int len = 4- vsan.length();
		StringBuilder sb = new StringBuilder();
		sb.append(wwn).append(VSAN_SUFFIX);
		for(int i=0;i<len;i++) {
			sb.append("0");
		}
		sb.append(vsan);
		sb.append(LOGICAL_SUFFIX);
		return sb.toString().toUpperCase();
	}
	
	public String vsan2LogicalSwitchWwn (String wwn) {
		return wwn;
	}
	
	public String chassis2LogicalSwitchWwn(String wwn,short vsanId)  {
		String vsanWwn = chassis2VsanWwn(wwn,vsanId);
		return vsan2LogicalSwitchWwn(vsanWwn).toUpperCase();
	}
	
	public static void main(String[] args) {
		String wwn = "moshe";
		PortGenerator pg = new PortGenerator();
		for (int i = 1; i < 4094; i++) {
			String w = pg.chassis2VsanWwn(wwn, (short)i);
			String wn = pg.vsan2LogicalSwitchWwn(w);
			System.out.println(w+"   "+wn);
		}
	}

	public String vsanWwn2chassisWwn(String vsanWwn) {
		// Cuts at the first -VSAN. An input without it throws StringIndexOutOfBoundsException,
		// because indexOf returns -1.
		return vsanWwn.substring(0,vsanWwn.indexOf(VSAN_SUFFIX)).toUpperCase();
	}
	
	public int getPortIndexLowerBound() {
		return 1;
	}
}
