/*
 * Builds a McDATA port WWN as 20, then the port number plus 4 in two hex digits, then the chassis
 * WWN from its sixth character, uppercased; port 10 gives 20:0E.
 */
package com.seldania.sanscreen.acquisition.util.resolver;

class McDataPortGenerator extends VendorPortGenerator{

	@Override
	public String getPortWWN(final String chassisWWN, int bladeNumber, int portNumber) throws PortResolverException {

		if (chassisWWN == null) {
			throw new PortResolverException("Chassis WWN wasn't set");
		}
		if (bladeNumber>0){
			throw new PortResolverException("blades are not supported for McDATA");
		}
		// Above 252 the offset port would pass FF and need a third hex digit.
		if (portNumber > 252) {
			throw new PortResolverException("Can't generate port for McDATA. Switch is too large");
		}

		final StringBuilder sb = new StringBuilder(30);
		sb.append("20:");
		final String port = Integer.toString(portNumber + 4, 16);
		if (port.length() < 2) {
			sb.append(0);
		}
		sb.append(port);
		return sb.append(chassisWWN.substring(5)).toString().toUpperCase();
	}
}
