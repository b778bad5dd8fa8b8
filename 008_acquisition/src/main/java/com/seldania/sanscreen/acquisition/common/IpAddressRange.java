/*
 * Models an IPv4 range as a prefix and a bit mask held as ints; valueOf parses the range from CIDR
 * text and contains tests addresses against it. Addresses move between dotted text and int through
 * stringToIpv4 and ipv4ToString, which the parse, test and print paths share.
 */
package com.seldania.sanscreen.acquisition.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpAddressRange {

	private static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
	private static final Pattern CIDR_ADDRESS_PATTERN = Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})/(\\d{1,2})");
	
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
	
	public static IpAddressRange valueOf(String spec) {
		if ((spec == null) || (spec.length() < 9) || (spec.length() > 18)) {
			throw new IllegalArgumentException("Invalid CIDR address: " + spec);
		}
		Matcher matcher = CIDR_ADDRESS_PATTERN.matcher(spec);
		if (! matcher.matches()) {
			throw new IllegalArgumentException("Invalid CIDR address: " + spec);
		}
		
		int prefix = stringToIpv4(matcher.group(1));
		int prefixSize = Integer.parseInt(matcher.group(2));
		if ((prefixSize <= 0) || (prefixSize > 32)) {
			throw new IllegalArgumentException("Invalid CIDR prefix size: " + prefixSize);
		}
		
		// For /24, 1<<8 is 256, minus 1 is 0xFF, and inverted gives 0xFFFFFF00; for /32 it gives
		// all ones, an exact match.
		int mask = ~((1<<(32-prefixSize))-1);
		
		return new IpAddressRange(prefix, mask);
	}
	
	public static int stringToIpv4(String ip) {
		if ((ip == null) || (ip.length() < 7) || (ip.length() > 15)) {
			throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
		}
		
		Matcher matcher = IP_ADDRESS_PATTERN.matcher(ip);
		if (! matcher.matches()) {
			throw new IllegalArgumentException("Invalid IPv4 address: " + ip);
		}
		
		int value = 0;
		for (int i = 1; i <= 4; ++i) {
			String part = matcher.group(i);
			int b = Integer.parseInt(part, 10);
			if (b > 255) {
				throw new IllegalArgumentException("Invalid IPv4 byte '" + b + "' in: " + ip);
			}
			
			value = value << 8;
			value += b;
		}
		return value;	
	}
	


	public static String ipv4ToString(int ip) {
		StringBuilder buffer = new StringBuilder(15);
		String separator = "";
		for (int shift = 24; shift >= 0; shift -= 8) {
			buffer.append(separator);
			// The unsigned shift reads the high byte correctly from negative ints, so the output
			// round-trips through stringToIpv4.
			buffer.append((ip >>> shift) & 0xFF);
			separator = ".";
		}
		return buffer.toString();
	}
	
	@Override
	public String toString() {
		return ipv4ToString(prefix) + '/' + ipv4ToString(mask);
	}
}
