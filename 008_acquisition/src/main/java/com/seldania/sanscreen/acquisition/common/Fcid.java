/*
 * Holds a three-byte address as one int that packs an 8-bit domain, area and port. It can be built
 * from three numbers, from a domain plus a 16-bit port word, or from text in any of the three
 * formats, and it prints back in any of them. Every constructor and parse path ends in the
 * three-int toValue, which does all the range checks, so an instance never holds an out-of-range
 * value. Equality, hashing and ordering all use the packed int, and createFcid turns any parse
 * failure into a data-source error.
 */
package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

public class Fcid implements Comparable<Fcid> {
	
	/**
	 * Packed as domain<<16 | area<<8 | port, so it is at most 0xEFFFFF and never negative.
	 */
	private final int value;
	
	public static enum Format {
		RAW_BYTES,
		DOTTED_DECIMAL,
		HEX,
		;
	}

	public Fcid(int domain, int area, int port) {
		this.value = toValue(domain, area, port);
	}

	/**
	 * Splits a 16-bit port into area (high byte) and port (low byte), e.g. Fcid(1, 0x0203) gives
	 * 1.2.3.
	 */
	public Fcid(int domain, int port) {
		if ((port & 0xFFFF) != port) {
			throw new IllegalArgumentException("Invalid FCID port: " + port);
		}
		this.value = toValue(domain, (port>>8) & 0xFF, port & 0xFF);
	}
	
	public Fcid(String fcid, Format format) {
		this.value = toValue(fcid, format);
	}

	public static int toValue(String fcid, Format format) {
		if (fcid == null) {
			throw new NullPointerException("FCID value is null");
		}
		switch (format) {
		case RAW_BYTES:
			if (fcid.length() != 3) {
				throw new IllegalArgumentException("Invalid FCID length: " + fcid.length() + " (expected 3)");
			}
			// Each char code is taken as one byte, so a char above 0xFF, or a domain char above
			// 0xEF, fails the checks in toValue.
			return toValue(fcid.charAt(0), fcid.charAt(1), fcid.charAt(2));
			
		case DOTTED_DECIMAL:
			// Split on '.'
			String[] parts = fcid.split("\\.");
			if (parts.length != 3) {
				throw new IllegalArgumentException("Invalid dotted decimal FCID: " + fcid);
			}
			return toValue(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			
		case HEX:
			if (fcid.length() != 6) {
				throw new IllegalArgumentException("Invalid hex FCID length: " + fcid.length() + " (expected 6)");
			}
			final int bitmask = 0xff;
			int value = Integer.parseInt(fcid, 16);
			// e.g. "0A1B2C" parses to 0x0A1B2C and splits into domain 10, area 27 and port 44; a
			// domain byte above EF is rejected by toValue.
			return toValue((value & (bitmask << 16)) >> 16, (value & (bitmask << 8)) >> 8, value & bitmask);
			
		default:
			throw new IllegalArgumentException("Unsupported FCID format: " + format);
		}
	}
	
	public static int toValue(int domain, int area, int port) {
		if (! isValidDomain(domain)) {
			throw new IllegalArgumentException("Invalid FCID domain: " + domain);
		}
		if ((area & 0xFF) != area) {
			throw new IllegalArgumentException("Invalid FCID area: " + area);
		}
		if ((port & 0xFF) != port) {
			throw new IllegalArgumentException("Invalid FCID port: " + port);
		}
		return (domain<<16) | (area<<8) | port;
	}
	
	public static Fcid createFcid(String input, Format format) throws DataSourceErrorException {
		try {
			return new Fcid(input, format);
		} catch (RuntimeException e) {
			String message = e.getMessage();
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message, e);
		}
	}

	public static boolean isValidDomain(int domain) {
		return 0x0 <= domain && domain <= 0xEF;
	}
	
	public int getPort() {
		return value & 0xFF;
	}
	
	public int getArea() {
		return (value >> 8) & 0xFF;
	}
	
	public int getDomain() {
		return (value >> 16) & 0xFF;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public int compareTo(Fcid o) {
		if (value == o.value) {
			return 0;
		}
		// Because the packed value is non-negative, this orders by domain, then area, then port.
		return value < o.value ? -1 : 1;
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof Fcid && value == ((Fcid) o).value;
	}
	
	public String toString(Format format) {
		switch (format) {
		case RAW_BYTES:
			// Inverse of the RAW_BYTES parse: each byte becomes one char.
			return "" + ((char) getDomain()) + ((char) getArea()) + ((char) getPort());
		case DOTTED_DECIMAL:
			return "" + getDomain() + '.' + getArea() + '.' + getPort();
		case HEX:
			// Always six uppercase zero-padded digits, so the output parses back with the HEX
			// format.
			return String.format("%02X%02X%02X", getDomain(), getArea(), getPort());
		default:
			throw new IllegalArgumentException("Unsupported FCID format: " + format);
		}
	}
	
	public static String toString(Fcid fcid, Format format) {
		return (fcid != null) ? fcid.toString(format) : null; 
	}
	
	@Override
	public String toString() {
		return toString(Format.DOTTED_DECIMAL);
	}
	
}
