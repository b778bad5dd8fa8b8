/*
 * Picks a port WWN generator from the vendor name that Oui reports for a chassis WWN, and uses it
 * to turn blade and port numbers into port WWNs.
 */
package com.seldania.sanscreen.acquisition.util.resolver;

import com.google.common.collect.ImmutableMap;
import com.seldania.sanscreen.acquisition.common.Oui;

import java.util.Map;

public class PortResolver {

  /**
   * Keys must match the vendor name exactly; any other vendor leaves no generator, and both
   * resolve methods then return null instead of throwing.
   */
  private final static  Map<String, VendorPortGenerator> PORT_GENERATORS = ImmutableMap.of(
		  "Brocade",		new BrocadePortGenerator(),
		  "McDATA", 		new McDataPortGenerator(),
		  "Cisco", 		new CiscoPortGenerator(),
		  "QLogic",		new QLogicPortGenerator()
		  );

  /**
   * name of the chassis vendor
   */
  private final String vendorName;
  /**
   * chassis WWN
   */
  private final String chassisWWN;

  /**
   * port generator
   */
  private final VendorPortGenerator vpg;

  public PortResolver(final String chassisWWN) {
    this.chassisWWN = chassisWWN;
    this.vendorName = Oui.getVendorName(chassisWWN);
    this.vpg = PORT_GENERATORS.get(vendorName);
  }

  public String getVendorName(){
    return vendorName;
  }

  /**
   * Passes blade 0, which the Cisco generator rejects for ports up to 127.
   */
  public String resolve(final int portNumber) throws PortResolverException {
	return vpg == null ? null : vpg.getPortWWN(chassisWWN, 0, portNumber);
  }

  public String resolve(final int bladeNumber, final int portNumber) throws PortResolverException {
    return vpg == null ? null : vpg.getPortWWN(chassisWWN, bladeNumber, portNumber);
  }
}
