/*
 * Generates Brocade port WWNs by replacing the first two octets of the chassis WWN with 20 and a
 * port octet. A WWN counts as Brocade when its third to fifth octets match a listed id, ignoring
 * case. Without blades, the port octet is the port index in hex; with blades, it combines the
 * blade and port indexes.
 */
package com.seldania.sanscreen.task.simulation.port.brocade;

import com.seldania.sanscreen.task.simulation.port.BladePort;
import com.seldania.sanscreen.task.simulation.port.PortResolverException;
import com.seldania.sanscreen.task.simulation.port.VendorPortGenerator;

/**
 * Port generator Brocade
 */
public class PortGenerator extends VendorPortGenerator {
    

	private final String VSAN_SUFFIX = "-VSAN";
	private final String LOGICAL_SUFFIX = "";
	
	/**
	 * Compared against extractVendorFromWWN output, so each entry must keep the three-octet,
	 * colon-separated form.
	 */
	static String[] brocadeID = {  "00:05:1E"  ,
			                       "00:60:69"  
						        };
	public boolean checkVendor(String chassisWWN) {
		String vendorID = extractVendorFromWWN(chassisWWN);
        for(String id:brocadeID) {
        	if(vendorID.equalsIgnoreCase(id)) {
        		return true;
        	}
        }
		return false;
	}
	
	@Override
	public String[] bladePorts2WWN(String chassisWWN,int bladeNumber, int numberOfPorts) throws PortResolverException {
		if(chassisWWN == null) {
			throw new PortResolverException("Chassis WWN wasn't set");
		}
		// Blade mode allows only 1 to 16 ports per blade.
		if(bladeNumber > 0 ) {
			if(numberOfPorts > 16 || numberOfPorts < 1) {
				throw new PortResolverException("Can't generate the ports for brocade number of ports is illegal when blade is in use");
			}
		}
		// Outside blade mode, a negative count fails here with NegativeArraySizeException, and a
		// count of zero yields an empty array.
		String[] portsWWN = new String[numberOfPorts];
		if(bladeNumber <= 0 ) { // switch don't use slots number of ports is from 0-255
			if(numberOfPorts > 256) {
				throw new PortResolverException("Can't generate ports for brocade switch without blades number is to large");
			}
			for(int i=0;i<numberOfPorts;i++) {
				StringBuilder sb = new StringBuilder();
				sb.append("20:");
				String port = Integer.toString(i,16);
				if(port.length() < 2) {
					sb.append(0).append(port);
				} else {
					sb.append(port);
				}
				// substring(5) keeps everything from the colon after the second octet. So port 10
				// on 10:00:00:60:69:12:4c:cb gives 20:0A:00:60:69:12:4C:CB.
				sb.append(chassisWWN.substring(5));
				portsWWN[i]=sb.toString().toUpperCase();
			}
		} else { // Blades are in use
			if(numberOfPorts > 16) {
				throw new PortResolverException("Can't generate ports for brocade switch without blades number is to large");
			}
			for(int i=0;i<numberOfPorts;i++) {
				StringBuilder sb = new StringBuilder();
				sb.append("20:");
				String port = Integer.toString(i,16);
				// Blades count from 1 but are encoded from 0, with each index as one unpadded hex
				// digit, so blade 3 port 5 gives the second octet 25.
				String blade = Integer.toString(bladeNumber - 1,16);
				sb.append(blade).append(port);
				sb.append(chassisWWN.substring(5));
				portsWWN[i]=sb.toString().toUpperCase();
			}
		}
		return portsWWN;
	}
	    
	public BladePort WWN2BladePort(String wwn) throws PortResolverException{
		throw new PortResolverException("Doesn't support WWN2BladePort");
	}

	@Override
	public String chassis2VsanWwn(String wwn,short vsanId) {
		// Appends the low 12 bits of vsanId in decimal, zero-padded to four digits, after the
		// chassis WWN and -VSAN, and upper-cases the result.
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
	
	@Override
	public String vsan2LogicalSwitchWwn (String wwn) {
		return wwn;
	}
	
	@Override
	public String chassis2LogicalSwitchWwn(String wwn,short vsanId)  {
		String vsanWwn = chassis2VsanWwn(wwn,vsanId);
		return vsan2LogicalSwitchWwn(vsanWwn).toUpperCase();
	}

	@Override
	public String vsanWwn2chassisWwn(String vsanWWN) {
		return null;
	}

	@Override
	public String getVendor() {
		return "Brocade";
	}

	@Override
	public int getPortIndexLowerBound() {
		return 0;
	}
	
	/**
	 * Prints sixteen port WWNs for one sample chassis without blades, then sixteen each for blades
	 * 1, 3 and 15.
	 */
	public static void main(String[] args) throws Exception {
		PortGenerator pg = new PortGenerator();
		pg.checkVendor("10:00:00:60:69:12:4c:cb");
		String[] wwn = pg.bladePorts2WWN("10:00:00:60:69:12:4c:cb",-1,16 );
		for (String aWwn : wwn) {
			System.out.println(aWwn);
		}
		System.out.println(  "================================");
		wwn = pg.bladePorts2WWN("10:00:00:60:69:12:4c:cb",1,16 );
		for (String aWwn : wwn) {
			System.out.println(aWwn);
		}
		System.out.println(  "================================");
		wwn = pg.bladePorts2WWN("10:00:00:60:69:12:4c:cb",3,16 );
		for (String aWwn : wwn) {
			System.out.println(aWwn);
		}
		
		System.out.println(  "================================");
		wwn = pg.bladePorts2WWN("10:00:00:60:69:12:4c:cb",15,16 );
		for (String aWwn : wwn) {
			System.out.println(aWwn);
		}
	}

}
