/*
 * Measurement type whose values are Numeric objects, defaulting to Numeric.UNDEFINED when no
 * default is given and handing all text parsing, empty input included, to Numeric.parseNumeric.
 */
package com.seldania.sanscreen.acquisition.performance.samples.type;

import com.seldania.sanscreen.acquisition.performance.math.Numeric;

/**
 * A measurement type wrapped around {@link Numeric} type.
 *
 */
public class NumericMeasurement extends MeasurementType<Numeric> {

	private static final long serialVersionUID = -7894837620109324592L;

	public NumericMeasurement(String name, String... aliases) {
		this(name, Numeric.UNDEFINED, aliases);
	}
	
	public NumericMeasurement(String name, Numeric defaultValue, String... aliases) {
		super(name, Numeric.class, defaultValue, aliases);
	}

	@Override
	public Numeric parseValue(String str) {
		return Numeric.parseNumeric(str);
	}
}
