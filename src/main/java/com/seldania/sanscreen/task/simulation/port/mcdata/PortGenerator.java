/*
 * Generates and recognizes WWNs for switches whose chassis WWN carries one of the listed vendor
 * prefixes. checkVendor tests a chassis WWN against those prefixes. bladePorts2WWN builds one WWN
 * per port by replacing the chassis WWN's first five characters with "20:" and a two-hex-digit
 * port number. chassis2VsanWwn appends a zero-padded VSAN number to a WWN, and
 * chassis2LogicalSwitchWwn passes that result through vsan2LogicalSwitchWwn unchanged.
 * WWN2BladePort always throws, because blades are not modelled.
 */
package com.seldania.sanscreen.task.simulation.port.mcdata;

import com.seldania.sanscreen.task.simulation.port.BladePort;
import com.seldania.sanscreen.task.simulation.port.PortResolverException;
import com.seldania.sanscreen.task.simulation.port.VendorPortGenerator;

public class PortGenerator extends VendorPortGenerator {

  private final String VSAN_SUFFIX = "-VSAN";
  private final String LOGICAL_SUFFIX = "";

  /**
   * Vendor prefixes that checkVendor accepts, compared case-insensitively.
   */
  static String[] mcdataID = {
    "08:00:88",
  };

  @Override
  public boolean checkVendor(String chassisWWN) {
    String vendorID = extractVendorFromWWN(chassisWWN);
    for (String aMcdataID : mcdataID) {
      if (vendorID.equalsIgnoreCase(aMcdataID)) {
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

    // Only zero and negative blade numbers get past this check, which is why main can pass -1.
    if (bladeNumber > 0) {
      throw new PortResolverException("blades are not supported for mcdata");
    }

    // The array is allocated before the size check, so a negative count fails here with
    // NegativeArraySizeException.
    String[] portsWWN = new String[numberOfPorts];

    // mcdata supports up to 252 ports only.
    if (numberOfPorts > 252) {
      throw new PortResolverException("Can't generate ports for mcdata switch is to large");
    }

    // Example: for chassis 10:00:08:00:88:A0:94:1D and i = 0, "20:" plus "04" plus substring(5)
    // ":08:00:88:A0:94:1D" gives 20:04:08:00:88:A0:94:1D.
    for (int i = 0; i < numberOfPorts; i++) {
      StringBuilder sb = new StringBuilder();
      sb.append("20:");
      // port numbers start at 0x04
      String port = Integer.toString(i + 4, 16);
      if (port.length() < 2) {
        sb.append(0);
      }
      sb.append(port);
      sb.append(chassisWWN.substring(5));

      portsWWN[i] = sb.toString().toUpperCase();
    }

    return portsWWN;
  }

  @Override
  public BladePort WWN2BladePort(String wwn) throws PortResolverException {
    throw new PortResolverException("Doesn't support WWN2BladePort");
  }

  @Override
  public String chassis2VsanWwn(String wwn, short vsanId) {

    // Keeps the low 12 bits and writes them in decimal, so a short of -1 becomes 4095; vsanId 10
    // gives wwn + "-VSAN0010".
    String vsan = Integer.toString((vsanId & 0x0000FFFF) & 0x00000FFF);
    int len = 4 - vsan.length();

    StringBuilder sb = new StringBuilder();
    sb.append(wwn).append(VSAN_SUFFIX);
    for (int i = 0; i < len; i++) {
      sb.append("0");
    }
    sb.append(vsan);
    sb.append(LOGICAL_SUFFIX);

    return sb.toString().toUpperCase();
  }

  @Override
  public String vsan2LogicalSwitchWwn(String wwn) {
    return wwn;
  }

  @Override
  public String chassis2LogicalSwitchWwn(String wwn, short vsanId) {
    // vsan2LogicalSwitchWwn returns its input unchanged, so the result is the same string
    // chassis2VsanWwn returns.
    String vsanWwn = chassis2VsanWwn(wwn, vsanId);
    return vsan2LogicalSwitchWwn(vsanWwn).toUpperCase();
  }

  @Override
  public String vsanWwn2chassisWwn(String vsanWWN) {
    return null;
  }

  @Override
  public String getVendor() {
    return "McData";
  }

  @Override
  public int getPortIndexLowerBound() {
    return 0;
  }

  /**
   * Demo that prints the 64 port WWNs generated for a sample chassis.
   */
  public static void main(String args[]) throws Exception {
    PortGenerator pg = new PortGenerator();
    pg.checkVendor("10:00:08:00:88:A0:94:1D");
    String[] wwn = pg.bladePorts2WWN("10:00:08:00:88:A0:94:1D", -1, 64);
    for (String aWwn : wwn) {
      System.out.println(aWwn);
    }
  }
}
