/*
 * Builds a Cisco port WWN by keeping the chassis WWN from its sixth character and replacing its
 * first two bytes with the chassis's first byte combined with blade and port bits. Port numbers
 * above 127 are decoded, taking the blade from their second byte and the port from their low byte.
 * Otherwise the caller's blade is used and must be 1 to 15.
 */
package com.seldania.sanscreen.acquisition.util.resolver;

import org.apache.log4j.Logger;

class CiscoPortGenerator extends VendorPortGenerator{

	private static final Logger logger = Logger.getLogger(CiscoPortGenerator.class);

	@Override
	public String getPortWWN(final String chassisWWN, int bladeNumber, int portNumber) throws PortResolverException {

		if (chassisWWN == null) {
			throw new PortResolverException("Chassis WWN wasn't set");
		}
		if (portNumber < 0) {
			throw new PortResolverException("Can't generate portWWN for Cisco switch, using port number (" + portNumber + "), it's a negative value");
		}
		if (portNumber > 127) {
			// The guard avoids building the message string when debug output is off.
			if (logger.isDebugEnabled())
				logger.debug("Cisco port generator - Found a 'large' port number: " + portNumber + " for chassis " + chassisWWN);
			PortBladeGen gen = new PortBladeGen(portNumber);
			portNumber  = gen.getPort();
			bladeNumber = gen.getBlade();
		}

		final byte chassisFirstByte = (byte) Integer.parseInt(chassisWWN.substring(0, 2), 16);
		final String s = processPort(chassisFirstByte, (byte) bladeNumber, (byte) portNumber);
		return s + chassisWWN.substring(5);
	}

	// packs the chassis byte, the blade (4 bits) and the port (6 bits) into two hex bytes "hh:ll"
	private String processPort(byte chassisByte, byte blade, byte port) throws PortResolverException {

		if (blade > 15) {
			throw new PortResolverException("Blade number grater than 0xF");
		}

		if (blade == 0) {
			throw new PortResolverException("minimum blade number should be 1");
		}

		// The blade minus one sits in bits 6 to 9, so its upper bits merge into the chassis byte:
		// chassis 20, blade 8, port 0 gives 21:c0, and port 515 decodes to blade 3, port 4 and
		// gives 20:84.
		short s = (short) (chassisByte << 8);

		short s1 = (short) (blade - 1);
		s1 <<= 6;
		s |= s1;

		// Only the low six bits of the port survive, so port 70 becomes 6.
		port &= 0b00111111;
		s |= port;

		final byte bh = (byte) (s >> 8);
		final byte bl = (byte) s;

		String strh = Integer.toHexString(bh & 0xFF);
		String strl = Integer.toHexString(bl & 0xFF);

		int l = 2- strh.length();
		if(l>0) strh = "0" + strh;

		l = 2- strl.length();
		if(l>0) strl = "0" + strl;

		return strh+":"+strl;
	}

	private static class PortBladeGen{

		private final int blade;
		private final int port;
		private final int portBladeInput;// port

		PortBladeGen (int portNumber){
			this.portBladeInput = portNumber;
			this.port= (portBladeInput & 0xFF) + 1;
			this.blade= ((portBladeInput & 0xFF00)>>8) + 1;
		}

		public int getBlade() {
			return blade;
		}

		public int getPort() {
			return port;
		}
	}
}
