/*
 * Measurement type holding booleans parsed from text, with false as the default when none is
 * given.
 */
package com.seldania.sanscreen.acquisition.performance.samples.type;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link MeasurementType} with {@link Boolean} values.
 *
 */
public class BooleanMeasurement extends MeasurementType<Boolean> {

	public static final String POSSIBLE_TRUE_VALUE = "1";
	private static final long serialVersionUID = 6284126134397826678L;

	public BooleanMeasurement(String name, String... aliases) {
		this(name, false, aliases);
	}
	
	public BooleanMeasurement(String name, Boolean defaultValue, String... aliases) {
		super(name, Boolean.class, defaultValue, aliases);
	}

	@Override
	public Boolean parseValue(String str) {
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		// The text "1" counts as true; anything else goes through Boolean.valueOf, so only a
		// case-insensitive "true" is true, e.g. "0" or "yes" give false.
		if (POSSIBLE_TRUE_VALUE.equals(str)) {
			return Boolean.TRUE;
		}
		return Boolean.valueOf(str);
	}
}
