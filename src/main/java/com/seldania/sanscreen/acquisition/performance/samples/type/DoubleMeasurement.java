/*
 * Measurement type holding double values parsed from text, defaulting to -1.0 when no default is
 * given.
 */
package com.seldania.sanscreen.acquisition.performance.samples.type;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link MeasurementType} with {@link Double} values (floating point).
 *
 */
public class DoubleMeasurement extends MeasurementType<Double> {

	private static final long serialVersionUID = 5641295621735384455L;

	public DoubleMeasurement(String name, String... aliases) {
		this(name, -1d, aliases);
	}
	
	public DoubleMeasurement(String name, Double defaultValue, String... aliases) {
		super(name, Double.class, defaultValue, aliases);
	}
	
	@Override
	public Double parseValue(String str) {
		// Null or empty text yields null; other unparsable text makes Double.valueOf throw
		// NumberFormatException.
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		return Double.valueOf(str);
	}
}
