/*
 * Holds one cluster-level performance sample, keyed by a string, made of six cumulative I/O
 * counters and six matching per-interval values. Callers fill the accumulated counters through the
 * setters, then call calcDelta with the sample from the previous poll, and afterwards read the
 * interval figures through the delta getters. Storage, the time measurements and the delta
 * arithmetic all live in the inherited XtremioSample methods, so this class only pairs measurement
 * names.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.type.NumericMeasurement;

public class XtremioClusterSample extends XtremioSample {

	/**
	 * Running totals as read from the array; each one has a DELTA_ partner below that calcDelta
	 * fills.
	 */
	public static final NumericMeasurement ACC_NUM_READ = new NumericMeasurement("acc-num-of-rd");
	public static final NumericMeasurement ACC_NUM_WRITE = new NumericMeasurement("acc-num-of-wr");
	public static final NumericMeasurement ACC_NUM_UNALIGNED_READ = new NumericMeasurement("acc-num-of-unaligned-rd");
	public static final NumericMeasurement ACC_NUM_UNALIGNED_WRITE = new NumericMeasurement("acc-num-of-unaligned-wr");
	public static final NumericMeasurement ACC_SIZE_READ_KB = new NumericMeasurement("acc-size-of-rd-kb");
	public static final NumericMeasurement ACC_SIZE_WRITE_KB = new NumericMeasurement("acc-size-of-wr-kb");

	/**
	 * Per-interval values, written only by calcDelta and never set directly by callers.
	 */
	public static final NumericMeasurement DELTA_NUM_READ = new NumericMeasurement("delta-num-of-rd");
	public static final NumericMeasurement DELTA_NUM_WRITE = new NumericMeasurement("delta-num-of-wr");
	public static final NumericMeasurement DELTA_NUM_UNALIGNED_READ = new NumericMeasurement("delta-num-of-unaligned-rd");
	public static final NumericMeasurement DELTA_NUM_UNALIGNED_WRITE = new NumericMeasurement("delta-num-of-unaligned-wr");
	public static final NumericMeasurement DELTA_SIZE_READ_KB = new NumericMeasurement("delta-size-of-rd-kb");
	public static final NumericMeasurement DELTA_SIZE_WRITE_KB = new NumericMeasurement("delta-size-of-wr-kb");

	public XtremioClusterSample(final String key) {
		super(key);
	}

	/**
	 * Passes the previous sample, a source measurement and a target measurement to the inherited
	 * setDelta for the sample time and for each of the six counters. The accumulated values on
	 * both samples must already be set, so call it after the setters have run on this sample.
	 */
	public void calcDelta(final XtremioClusterSample previous) {
		setDelta(previous, SAMPLE_TIME_MS, DELTA_TIME_MS);
		setDelta(previous, ACC_NUM_READ, DELTA_NUM_READ);
		setDelta(previous, ACC_NUM_WRITE, DELTA_NUM_WRITE);
		setDelta(previous, ACC_NUM_UNALIGNED_READ, DELTA_NUM_UNALIGNED_READ);
		setDelta(previous, ACC_NUM_UNALIGNED_WRITE, DELTA_NUM_UNALIGNED_WRITE);
		setDelta(previous, ACC_SIZE_READ_KB, DELTA_SIZE_READ_KB);
		setDelta(previous, ACC_SIZE_WRITE_KB, DELTA_SIZE_WRITE_KB);
	}

	public void setAccNumRead(final Numeric value) {
		setValue(ACC_NUM_READ, value);
	}

	public void setAccNumWrite(final Numeric value) {
		setValue(ACC_NUM_WRITE, value);
	}

	public void setAccNumUnalignedRead(final Numeric value) {
		setValue(ACC_NUM_UNALIGNED_READ, value);
	}

	public void setAccNumUnalignedWrite(final Numeric value) {
		setValue(ACC_NUM_UNALIGNED_WRITE, value);
	}

	public void setAccSizeReadKb(final Numeric value) {
		setValue(ACC_SIZE_READ_KB, value);
	}

	public void setAccSizeWriteKb(final Numeric value) {
		setValue(ACC_SIZE_WRITE_KB, value);
	}

	/**
	 * The delta getters read through getValueOrDefault rather than a plain read, so a delta that
	 * calcDelta never filled still yields a value instead of failing.
	 */
	public Numeric getDeltaNumRead() {
		return getValueOrDefault(DELTA_NUM_READ);
	}

	public Numeric getDeltaNumWrite() {
		return getValueOrDefault(DELTA_NUM_WRITE);
	}

	public Numeric getDeltaSizeReadKb() {
		return getValueOrDefault(DELTA_SIZE_READ_KB);
	}

	public Numeric getDeltaSizeWriteKb() {
		return getValueOrDefault(DELTA_SIZE_WRITE_KB);
	}

	public Numeric getDeltaNumUnalignedRead() {
		return getValueOrDefault(DELTA_NUM_UNALIGNED_READ);
	}

	public Numeric getDeltaNumUnalignedWrite() {
		return  getValueOrDefault(DELTA_NUM_UNALIGNED_WRITE);
	}
}
