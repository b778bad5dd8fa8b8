/*
 * A per-volume sample holding a name and accumulated counters for read and write counts, unaligned
 * counts and sizes in KB, together with matching delta measurements. Callers fill the accumulated
 * values through the setters. calcDelta then pairs each accumulated measurement with its delta
 * measurement and passes both, with a previous sample, to the base setDelta. Within this class the
 * delta measurements are written only by calcDelta, so the delta getters should be read after it
 * has run.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.type.NumericMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.StringMeasurement;

public class XtremioVolumeSample extends XtremioSample {

    /**
     * The only string measurement here; the rest are numeric.
     */
    public static final StringMeasurement NAME = new StringMeasurement("name", null);

    /**
     * Accumulated counters: these are inputs to calcDelta and have setters only, no getters in
     * this class.
     */
    public static final NumericMeasurement ACC_NUM_READ = new NumericMeasurement("acc-num-of-rd");
    public static final NumericMeasurement ACC_NUM_WRITE = new NumericMeasurement("acc-num-of-wr");
    public static final NumericMeasurement ACC_NUM_UNALIGNED_READ = new NumericMeasurement(
            "acc-num-of-unaligned-rd");
    public static final NumericMeasurement ACC_NUM_UNALIGNED_WRITE = new NumericMeasurement(
            "acc-num-of-unaligned-wr");
    public static final NumericMeasurement ACC_SIZE_READ_KB = new NumericMeasurement("acc-size-of-rd-kb");
    public static final NumericMeasurement ACC_SIZE_WRITE_KB = new NumericMeasurement("acc-size-of-wr-kb");

    /**
     * Delta counterparts, one per accumulated counter, filled by calcDelta and read by the getters
     * below.
     */
    public static final NumericMeasurement DELTA_NUM_READ = new NumericMeasurement("delta-num-of-rd");
    public static final NumericMeasurement DELTA_NUM_WRITE = new NumericMeasurement("delta-num-of-wr");
    public static final NumericMeasurement DELTA_NUM_UNALIGNED_READ = new NumericMeasurement(
            "delta-num-of-unaligned-rd");
    public static final NumericMeasurement DELTA_NUM_UNALIGNED_WRITE = new NumericMeasurement(
            "delta-num-of-unaligned-wr");
    public static final NumericMeasurement DELTA_SIZE_READ_KB = new NumericMeasurement("delta-size-of-rd-kb");
    public static final NumericMeasurement DELTA_SIZE_WRITE_KB = new NumericMeasurement("delta-size-of-wr-kb");

    public XtremioVolumeSample(String key) {
        super(key);
    }

    /**
     * The first pair uses SAMPLE_TIME_MS and DELTA_TIME_MS from XtremioSample, so the elapsed time
     * is stored next to the counter deltas. A new accumulated counter needs its own setDelta line
     * here, or its delta getter never has a computed value.
     */
    public void calcDelta(XtremioVolumeSample previous) {
        setDelta(previous, SAMPLE_TIME_MS, DELTA_TIME_MS);

        setDelta(previous, ACC_NUM_READ, DELTA_NUM_READ);
        setDelta(previous, ACC_NUM_WRITE, DELTA_NUM_WRITE);
        setDelta(previous, ACC_NUM_UNALIGNED_READ, DELTA_NUM_UNALIGNED_READ);
        setDelta(previous, ACC_NUM_UNALIGNED_WRITE, DELTA_NUM_UNALIGNED_WRITE);
        setDelta(previous, ACC_SIZE_READ_KB, DELTA_SIZE_READ_KB);
        setDelta(previous, ACC_SIZE_WRITE_KB, DELTA_SIZE_WRITE_KB);
    }

    public void setName(String value) {
        setValue(NAME, value);
    }

    /**
     * Uses getValue instead of getValueOrDefault, unlike the numeric getters in this class.
     */
    public String getName() {
        return getValue(NAME);
    }

    public void setAccNumRead(Numeric value) {
        setValue(ACC_NUM_READ, value);
    }

    public void setAccNumWrite(Numeric value) {
        setValue(ACC_NUM_WRITE, value);
    }

    public void setAccNumUnalignedRead(Numeric value) {
        setValue(ACC_NUM_UNALIGNED_READ, value);
    }

    public void setAccNumUnalignedWrite(Numeric value) {
        setValue(ACC_NUM_UNALIGNED_WRITE, value);
    }

    public void setAccSizeReadKb(Numeric value) {
        setValue(ACC_SIZE_READ_KB, value);
    }

    public void setAccSizeWriteKb(Numeric value) {
        setValue(ACC_SIZE_WRITE_KB, value);
    }

    /**
     * Delta getters go through getValueOrDefault, so they are meant to be called after calcDelta.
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
        return getValueOrDefault(DELTA_NUM_UNALIGNED_WRITE);
    }
}
