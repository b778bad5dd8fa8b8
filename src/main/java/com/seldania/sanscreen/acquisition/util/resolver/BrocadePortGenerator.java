/*
 * Builds a port WWN for a switch without blades: 20 or 2E, then the port's low byte in two hex
 * digits, then the chassis WWN past its first two bytes. A nonzero blade or null chassis WWN
 * raises IllegalArgumentException.
 */
package com.seldania.sanscreen.acquisition.util.resolver;

class BrocadePortGenerator extends VendorPortGenerator{

	@Override
	public String getPortWWN(String chassisWWN, int bladeNumber, int portNumber) {
		if (chassisWWN == null) {
			throw new IllegalArgumentException("Chassis WWN wasn't set");
		}
		if (bladeNumber!=0){
			throw new IllegalArgumentException("Can't generate the port when blade provided");
		}
		final StringBuilder sb = new StringBuilder(24);
		// Port 300 exceeds 255, so it gives 2E:2C.
		if (portNumber > 255) {
			sb.append("2E:");
		} else {
			sb.append("20:");
		}
		final String port = Integer.toString(portNumber % 256, 16);
		if (port.length() < 2) {
			sb.append(0);
		}
		sb.append(port);
		sb.append(chassisWWN.substring(5));
		return sb.toString().toUpperCase();
	}

}
