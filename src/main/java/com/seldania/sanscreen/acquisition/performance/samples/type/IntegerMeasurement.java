/*
 * Measurement type holding 32-bit integers parsed from text, defaulting to -1 when no default is
 * given.
 */
package com.seldania.sanscreen.acquisition.performance.samples.type;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link MeasurementType} with 32-bit {@link Integer} values.
 *
 */
public class IntegerMeasurement extends MeasurementType<Integer> {

	private static final long serialVersionUID = -6778025042329943467L;

	public IntegerMeasurement(String name, String... aliases) {
		this(name, -1, aliases);
	}
	
	public IntegerMeasurement(String name, Integer defaultValue, String... aliases) {
		super(name, Integer.class, defaultValue, aliases);
	}

	@Override
	public Integer parseValue(String str) {
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		// Only plain integer text parses here; "3.5" or a value beyond the int range throws
		// NumberFormatException.
		return Integer.valueOf(str);
	}
}
