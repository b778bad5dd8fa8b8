/*
 * Measurement type holding 64-bit integers parsed from text, defaulting to -1 when no default is
 * given.
 */
package com.seldania.sanscreen.acquisition.performance.samples.type;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link MeasurementType} with 64-bit {@link Long} values.
 *
 */
public class LongMeasurement extends MeasurementType<Long> {

	private static final long serialVersionUID = -3542866545878878649L;

	public LongMeasurement(String name, String... aliases) {
		this(name, -1L, aliases);
	}
	
	public LongMeasurement(String name, Long defaultValue, String... aliases) {
		super(name, Long.class, defaultValue, aliases);
	}
	
	@Override
	public Long parseValue(String str) {
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		// Parsing through double accepts decimal text and truncates it, e.g. "3.9" gives 3, but
		// integers above 2^53 may lose precision.
		return Double.valueOf(str).longValue();
	}
}
