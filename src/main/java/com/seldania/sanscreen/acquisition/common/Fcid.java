package com.seldania.sanscreen.acquisition.common;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

/**
 * A Fibre Channel Identifier (FCID), the address of a Fibre Channel (FC) port.
 * <p>
 * The value is composed of three bytes:
 * <ul>
 * <li>Domain ID within 8 bits (0 to 239)</li>
 * <li>Area ID within 8 bits</li>
 * <li>Port ID within 8 bits</li>
 * </ul>
 */
public class Fcid implements Comparable<Fcid>
{
	/**
	 * FCID format.
	 */
	public enum Format
	{
		RAW_BYTES,       // three characters, one per byte
		DOTTED_DECIMAL,  // 17.128.0
		HEX              // 118000
	}
	
	/**
	 * The equivalent FCID value, composed of three bytes.
	 * Byte #1 is the most significant byte, the domain.
	 * The least significant byte is the port.
	 * <p>
	 * For example, 1.2.3, or dotted decimal, equals the integer value (0x010203).
	 * <br>In hex, this is $010203, or $01 $02 $03,
	 * otherwise represented by the raw bytes characters sequence "\1\2\3".
	 */
	private final int value;
	
	
	/**
	 * Constructor.
	 * 
	 * @param domain FCID domain, an integer between 0 and 239
	 * @param area   FCID area, an integer from 0 to 255
	 * @param port   FCID port, an integer from 0 to 255
	 * @throws IllegalArgumentException if one of the parameters is not within its supported range
	 */
	public Fcid(int domain, int area, int port)
	{
		this.value = toValue(domain, area, port);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param domain the domain, a value between 0 and 239
	 * @param port   the port id, a value from 0 to 65535
	 * @throws IllegalArgumentException if domain is not between 0 and 239, or port is not between 0 and 65535
	 */
	public Fcid(int domain, int port)
	{
		// The 16-bit port splits into area (high byte) and port (low byte): 0x8000 gives area 128,
		// port 0. Negative values fail the mask.
		if ((port & 0xFFFF) != port) throw new IllegalArgumentException("Invalid FCID port: " + port);
		this.value = toValue(domain, (port >> 8) & 0xFF,  port & 0xFF);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param fcid FCID String representation, such as 17.128.0 or 118000
	 * @param format the FCID numeric format
	 * @throws NullPointerException if fcid is null
	 * @throws IllegalArgumentException if the fcid string length or format is invalid
	 */
	public Fcid(String fcid, Format format)
	{
		this.value = toValue(fcid, format);
	}

	/**
	 * @param fcid FCID String representation, such as 17.128.0 or 118000
	 * @param format the FCID numeric format
	 * @return the corresponding FCID value (three bytes stored in the lowest 24 bits of an integer)
	 * @throws NullPointerException if fcid is null
	 * @throws IllegalArgumentException if fcid is not a string using the configured format
	 */
	public static int toValue(String fcid, Format format)
	{
		// Checked before the switch so the message names the value; a null format also throws
		// there.
		if (fcid == null) throw new NullPointerException("FCID value is null");
		
		switch (format) {
			
		case RAW_BYTES:
			if (fcid.length() != 3) throw new IllegalArgumentException("Invalid FCID length: " + fcid.length() + " (expected 3)");
			// Each char becomes its code; any char above 255 is rejected as an area or port, and
			// above 239 as a domain.
			return toValue(fcid.charAt(0), fcid.charAt(1), fcid.charAt(2));
			
		case DOTTED_DECIMAL: {
			final String[] parts = fcid.split("\\.");
			if (parts.length != 3) throw new IllegalArgumentException("Invalid dotted decimal FCID: " + fcid);
			return toValue(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		}
		
		case HEX:
			if (fcid.length() != 6) throw new IllegalArgumentException("Invalid hex FCID length: " + fcid.length() + " (expected 6)");
			final int value = Integer.parseInt(fcid, 16);
			// "118000" gives domain 0x11 = 17, area 0x80 = 128, port 0, that is 17.128.0.
			return toValue(((value & 0xFF0000) >> 16), ((value & 0xFF00 ) >>  8), (value & 0xFF));
			
		default:
			throw new IllegalArgumentException("Unsupported FCID format: " + format);
		}
	}
	
	/**
	 * @param domain the domain, an integer between 0 and 239
	 * @param area   the area, an integer from 0 to 255
	 * @param port   the port, an integer from 0 to 255
	 * @throws IllegalArgumentException if one of the parameters is not within its supported range
	 * @return the equivalent integer value
	 */
	public static int toValue(int domain, int area, int port)
	{
		// The domain cap of 239 keeps value within 0 to 0xEFFFFF, always non-negative. 1.2.3 gives
		// 0x010203 = 66051.
		if (! isValidDomain(domain)) throw new IllegalArgumentException("Invalid FCID domain: " + domain);
		if ((area & 0xFF) != area) throw new IllegalArgumentException("Invalid FCID area: " + area);
		if ((port & 0xFF) != port) throw new IllegalArgumentException("Invalid FCID port: " + port);
		return (domain << 16) | (area << 8) | port;
	}

	/**
	 * Creates a FCID object and translates parsing exceptions into more specific data source error exceptions.
	 * 
	 * @param input a string representation of an FCID
	 * @param format the FCID numeric format
	 * @return the resulting FCID object
	 * @throws DataSourceErrorException if the input could not be parsed
	 */
	public static Fcid createFcid(String input, Format format) throws DataSourceErrorException
	{
		try {
			return new Fcid(input, format);
		} catch (RuntimeException e) {
			String message = e.getMessage();
			throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message, e);
		}
	}

	/**
	 * @param domain an FCID domain
	 * @return true if the domain is valid
	 */
	public static boolean isValidDomain(int domain)
	{
		return domain >= 0 && domain <= 239;
	}

	/**
	 * @return the port section of this FCID value, from byte #3
	 */
	public int getPort()
	{
		return value & 0xFF;
	}
	
	/**
	 * @return the area section of this FCID value, from byte #2
	 */	
	public int getArea()
	{
		return (value >> 8) & 0xFF;
	}

	/**
	 * @return the domain section of this FCID value, from byte #1
	 */
	public int getDomain()
	{
		return (value >> 16) & 0xFF;
	}
	
	@Override
	public int hashCode()
	{
		// Each FCID has its own value, so the hash is consistent with equals and never collides
		// between distinct FCIDs.
		return value;
	}
	
	@Override
	public int compareTo(Fcid o)
	{
		// Orders by domain, then area, then port, since the domain is the most significant byte.
		return (value == o.value) ? 0 : ((value < o.value) ? -1 : +1);
	}
	
	@Override
	public boolean equals(Object o)
	{
		return (o instanceof Fcid) && (value == ((Fcid) o).value);
	}
	
	/**
	 * @param format the FCID numeric format
	 * @return this FCID's String representation formatted according to the given FCID format
	 * @throws IllegalArgumentException if the FCID format is not supported
	 */
	public String toString(Format format)
	{
		switch (format) {
		case RAW_BYTES:
			// Inverse of RAW_BYTES parsing: one char per byte, codes 0 to 255.
			return "" + ((char) getDomain()) + ((char) getArea()) + ((char) getPort());
		case DOTTED_DECIMAL:
			// No zero padding: 1.2.3, not 001.002.003.
			return getDomain() + "" + "." + getArea() + "." + getPort();
		case HEX:
			// Two uppercase hex digits per byte, always six characters, so HEX parsing reads it
			// back.
			return String.format("%02X%02X%02X", getDomain(), getArea(), getPort());
		default:
			throw new IllegalArgumentException("Unsupported FCID format: " + format);
		}
	}
	
	/**
	 * @param fcid   the FCID object to convert, or null
	 * @param format the FCID numeric format
	 * @return null if fcid is null, or the FCID's String representation formatted according to the given FCID format
	 * @throws IllegalArgumentException if the FCID format is not supported
	 */
	public static String toString(Fcid fcid, Format format)
	{
		return (fcid != null) ? fcid.toString(format) : null;
	}
	
	/**
	 * @return this FCID's String representation, using a dotted decimal format
	 */
	@Override
	public String toString()
	{
		return toString(Format.DOTTED_DECIMAL);
	}
}
