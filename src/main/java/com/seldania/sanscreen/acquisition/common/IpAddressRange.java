package com.seldania.sanscreen.acquisition.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a contiguous set of IPv4 addresses.
 */
public class IpAddressRange {
  private static final Pattern IP_ADDRESS_PATTERN =
      Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

  private static final Pattern CIDR_ADDRESS_PATTERN =
      Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})/(\\d{1,2})");

  /**
   * Host bits of the prefix are not cleared. contains masks both sides, and toString shows the
   * address as given.
   */
  private final int prefix;
  private final int mask;

  public IpAddressRange(int prefix, int mask) {
    this.prefix = prefix;
    this.mask = mask;
  }

  public int getPrefix() {
    return prefix;
  }

  public int getMask() {
    return mask;
  }

  public boolean contains(String ip) {
    return contains(stringToIpv4(ip));
  }

  public boolean contains(int ip) {
    return (ip & mask) == (prefix & mask);
  }

  /**
   * Construct an ip address range from a CIDR specification.
   * @param spec CIDR specification string such as "192.168.100.0/24"
   */
  public static IpAddressRange valueOf(String spec) {
    if (spec == null || spec.length() < 9 || spec.length() > 18) {
      throw new IllegalArgumentException("Invalid CIDR address: " + spec);
    }

    Matcher matcher = CIDR_ADDRESS_PATTERN.matcher(spec);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Invalid CIDR address: " + spec);
    }

    // Parse ip address prefix
    int prefix = stringToIpv4(matcher.group(1));

    // Parse CIDR prefix size
    int prefixSize = Integer.parseInt(matcher.group(2));
    // /0 is rejected because Java masks the shift count: 1 << 32 equals 1, which would give an
    // all-ones mask. For /24: 1 << 8 = 256, minus 1 is 0xFF, inverted is 0xFFFFFF00.
    if (prefixSize <= 0 || prefixSize > 32) {
      throw new IllegalArgumentException("Invalid CIDR prefix size: " + prefixSize);
    }

    // Construct mask to ensure high bits set for the CIDR prefix size
    int mask = ~((1 << (32 - prefixSize)) - 1);

    return new IpAddressRange(prefix, mask);
  }

  /** @return An IPv4 string represented as an integer value. */
  public static int stringToIpv4(String ip) {
    if (ip == null || ip.length() < 7 || ip.length() > 15) {
      throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
    }

    Matcher matcher = IP_ADDRESS_PATTERN.matcher(ip);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
    }

    int value = 0;
    for (int i=1; i<=4; i++) {
        String part = matcher.group(i);
        int b = Integer.parseInt(part, 10);
        // The regex allows up to 999 per part, so the byte range is enforced here.
        if (b > 255) {
          throw new IllegalArgumentException("Invalid IPv4 byte '" + b + "' in: " + ip);
        }
        value <<= 8;
        value += b;
    }
    return value;
  }

  /** @return String representation of an IPv4 integer value. */
  public static String ipv4ToString(int ip) {
    StringBuilder buffer = new StringBuilder(15);
    String separator = "";
    for (int shift = 24; shift >= 0; shift -= 8) {
        buffer.append(separator).append((ip >>> shift) & 0xFF);
        separator = ".";
    }
    return buffer.toString();
  }

  @Override
  public String toString() {
      return ipv4ToString(this.prefix) + "/" + ipv4ToString(this.mask);
  }
}
