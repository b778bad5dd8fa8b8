/*
 * Measurement type whose values are arbitrary-precision integers parsed from text, defaulting to
 * minus one when no default is given.
 */
package com.seldania.sanscreen.acquisition.performance.samples.type;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link MeasurementType} with {@link BigInteger} values.
 *
 */
public class BigIntegerMeasurement extends MeasurementType<BigInteger> {

	public static final BigInteger NEGATIVE_ONE =BigInteger.valueOf(-1);
	
	private static final long serialVersionUID = 3894018249631211932L;

	public BigIntegerMeasurement(String name, String... aliases) {
		this(name, NEGATIVE_ONE, aliases);
	}
	
	public BigIntegerMeasurement(String name, BigInteger defaultValue, String... aliases) {
		super(name, BigInteger.class, defaultValue, aliases);
	}
	
	@Override
	public BigInteger parseValue(String str) {
		// Null or empty text yields null instead of an exception; other non-numeric text makes the
		// BigInteger constructor throw NumberFormatException.
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		return  new BigInteger(str);
	}
}
