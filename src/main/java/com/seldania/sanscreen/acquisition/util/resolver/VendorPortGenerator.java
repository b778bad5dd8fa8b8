/*
 * Common contract: map a chassis WWN, blade and port to a port WWN.
 */
package com.seldania.sanscreen.acquisition.util.resolver;

abstract class VendorPortGenerator{
	public abstract String getPortWWN(final String chassisWWN,int bladeNumber, int portNumber) throws PortResolverException;
}
