/*
 * Builds a QLogic port WWN as 20, then the port number in at least two uppercase hex digits, then
 * the chassis WWN from its sixth character; port 10 gives 20:0A, port 300 gives 20:12C.
 */
package com.seldania.sanscreen.acquisition.util.resolver;

public class QLogicPortGenerator extends VendorPortGenerator{

	@Override
	public String getPortWWN(String chassisWWN, int bladeNumber, int portNumber) throws PortResolverException {
		if (chassisWWN == null) {
			throw new IllegalArgumentException("Chassis WWN wasn't set");
		}
		if (bladeNumber!=0){
			throw new IllegalArgumentException("Can't generate the port when blade provided");
		}
		String hexPortNumber = String.format("%1$02X", portNumber);
		return "20:"+hexPortNumber+chassisWWN.substring(5);
	}
}
