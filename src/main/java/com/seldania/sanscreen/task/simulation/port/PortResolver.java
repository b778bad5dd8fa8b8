/*
 * Picks a vendor-specific port generator for one chassis WWN and forwards each conversion to it.
 * The constructor tries the shared generator list in order and keeps the first one whose
 * checkVendor accepts the WWN. If none does, it falls back to the generator in the Unknown
 * package. The instance methods then pass the stored chassis WWN along. The two static VSAN
 * helpers repeat the same scan against the VSAN WWN itself, without that fallback.
 */
package com.seldania.sanscreen.task.simulation.port;

import java.util.LinkedList;

/**
 * Port Resolver gets a wwn of chassis  and returns WWN names for Ports
 * or convert WWN to blade/port
 */
public class PortResolver {
	protected String chassisWWN;
	/**
	 * Shared by all resolvers. The order of additions is the order of checks, so the first
	 * generator that claims a WWN wins.
	 */
	static LinkedList portGenerators = new LinkedList();
	static {
		portGenerators.add(new com.seldania.sanscreen.task.simulation.port.brocade.PortGenerator());
		portGenerators.add(new com.seldania.sanscreen.task.simulation.port.mcdata.PortGenerator());
		portGenerators.add(new com.seldania.sanscreen.task.simulation.port.cisco.PortGenerator());
	}
	/**
	 * The constructor always leaves this non-null.
	 */
	VendorPortGenerator vpg = null;
	
	
	public PortResolver(String chassisWWN) {
		this.chassisWWN = chassisWWN;
		for(int i=0;i < portGenerators.size();i++) {
			VendorPortGenerator portGenerator = (VendorPortGenerator)portGenerators.get(i);
			if(portGenerator.checkVendor(chassisWWN) ){
				vpg = portGenerator;
				break;
			}
		}
		if(vpg == null) {
			// Reached when no listed generator accepts the WWN, so getVendor then reports unknown.
			vpg = new com.seldania.sanscreen.task.simulation.port.Unknown.PortGenerator();
		}
	}
	
	public String[] bladePorts2WWN(int bladeNumber, int numberOfPorts) throws PortResolverException {
		return vpg.bladePorts2WWN(chassisWWN,bladeNumber,numberOfPorts);
	}
	
	public BladePort wWN2BladePort(String wwn)  throws PortResolverException {
		return vpg.WWN2BladePort(wwn);
	}
	
	public String getVendor() {
		return vpg.getVendor();
	}
	
	public String chassis2VsanWwn(short vsanId) {
		return vpg.chassis2VsanWwn(chassisWWN,vsanId);
	}
	
	/**
	 * Chooses the generator by testing the VSAN WWN instead of a stored chassis WWN, then asks
	 * that generator to recover the chassis WWN.
	 */
	public static String vsanWwn2chassisWwn(String vsanWwn) {
		VendorPortGenerator vpg = null;
		for(int i=0;i < portGenerators.size();i++) {
			VendorPortGenerator portGenerator = (VendorPortGenerator)portGenerators.get(i);
			if(portGenerator.checkVendor(vsanWwn) ){
				vpg = portGenerator;
				break;
			}
		}
		return vpg.vsanWwn2chassisWwn(vsanWwn);
	}
	
	public static String vsanWwn2LogicalSwitch(String vsanWwn) {
		VendorPortGenerator vpg = null;
		for(int i=0;i < portGenerators.size();i++) {
			VendorPortGenerator portGenerator = (VendorPortGenerator)portGenerators.get(i);
			if(portGenerator.checkVendor(vsanWwn) ){
				vpg = portGenerator;
				break;
			}
		}
		return vpg.vsan2LogicalSwitchWwn(vsanWwn);
	}
	
	public String vsan2LogicalSwitchWwn (String wwn)  {
		return vpg.vsan2LogicalSwitchWwn(wwn);
	}
	
	public String chassis2LogicalSwitchWwn(short vsanId)  {
		return vpg.chassis2LogicalSwitchWwn(chassisWWN,vsanId);
	}
	
	/**
	 * Ports are numbered from this value: 0 for the Brocade generator and 1 for the Unknown one.
	 */
	public int getPortIndexLowerBound() {
		return vpg.getPortIndexLowerBound();
	}
	
	/**
	 * Prints the chosen vendor and the generated port WWNs for several sample chassis values; the
	 * third sample also converts each generated WWN back to blade and port.
	 */
	public static void main(String[] args) throws Exception {
		String chassis1 = "10:00:00:60:69:12:4c:cb";
		PortResolver pr = new PortResolver(chassis1);
		System.out.println(pr.getVendor());
		for(int k = 0; k < 16 ; k ++) {
			String[] ports = pr.bladePorts2WWN(k,16);
			for (int i=0;i<ports.length;i++)
			{
				System.out.println(ports[i]);
			}
			System.out.println("============================");
		}
		
		
		
		
		chassis1 = "10:00:08:00:88:A0:94:1D";
		pr = new PortResolver(chassis1);
		System.out.println(pr.getVendor());
		String[] ports = pr.bladePorts2WWN(0,64);
		for (int i=0;i<ports.length;i++)
		{
			System.out.println(ports[i]);
		}
		
		System.out.println("============================");
		
		chassis1 = "20:00:00:0B:BE:57:6D:40";
		pr = new PortResolver(chassis1);
		System.out.println(pr.getVendor());
		for(int k = 1; k < 16 ; k ++) {
			String[] ports1 = pr.bladePorts2WWN(k,32);
			for (int i=0;i<ports1.length;i++)
			{
				System.out.print(ports1[i]+"    ");
				System.out.println(pr.wWN2BladePort(ports1[i]).toString());
			}
		}
		
		String chassis2 = "dummy";
		PortResolver pr2 = new PortResolver(chassis2);
		System.out.println(pr2.getVendor());
		for(int k = 1; k < 16 ; k ++) {
			ports = pr2.bladePorts2WWN(k,32);
			for (int i=0;i<ports.length;i++)
			{
				System.out.println(ports[i]);
			}
		}
		
	}

}
