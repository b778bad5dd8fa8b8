/*
 * Base for raw performance samples that carry a timestamp, an object id and an object name as
 * measurements. createKey builds the sample key from id and timestamp, so one object can hold one
 * sample per timestamp plus one aggregated sample with no timestamp.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.samples.Sample;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.StringMeasurement;

import java.util.Objects;

public class XtremioRawSample extends Sample {

	public static final LongMeasurement SAMPLE_TIME_MS = new LongMeasurement("timestamp-ms");
	/**
	 * Object id and name default to null rather than a number or text, so an unset value stays
	 * visible as null.
	 */
	public static final LongMeasurement OBJECT_ID = new LongMeasurement("object-id", (Long) null);
	public static final StringMeasurement OBJECT_NAME = new StringMeasurement("object-name", (String) null);

	public XtremioRawSample(String key) {
		super(key);
	}

	public Long getSampleTimeMs() {
		return getValue(SAMPLE_TIME_MS);
	}

	public void setSampleTimeMs(final Long value) {
		setValue(SAMPLE_TIME_MS, value);
	}

	public Long getObjectId() {
		return getValue(OBJECT_ID);
	}

	public void setObjectId(final Long value) {
		setValue(OBJECT_ID, value);
	}

	public String getObjectName() {
		return getValue(OBJECT_NAME);
	}

	public void setObjectName(final String value) {
		setValue(OBJECT_NAME, value);
	}

	/**
	 * A null objectId throws NullPointerException. Object 42 at timestamp 1000 gives "42_1000";
	 * with a null timestamp it gives "42", the key for the aggregated sample.
	 */
	public static String createKey(final Long objectId, final Long timestampMs) {
		Objects.requireNonNull(objectId);
		if (timestampMs == null) {
			return "" + objectId;
		} else {
			return "" + objectId + '_' + timestampMs;
		}
	}
}
