/*
 * Measurement type holding strings; parsing only trims surrounding whitespace, null stays null,
 * and there is no constructor that supplies a default value.
 */
package com.seldania.sanscreen.acquisition.performance.samples.type;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link MeasurementType} with {@link String} values.
 *
 */
public class StringMeasurement extends MeasurementType<String> {

	private static final long serialVersionUID = 2533296062777747576L;

	public StringMeasurement(String name, String defaultValue, String... aliases) {
		super(name, String.class, defaultValue, aliases);
	}

	@Override
	public String parseValue(String str) {
		return StringUtils.trim(str);
	}
}
