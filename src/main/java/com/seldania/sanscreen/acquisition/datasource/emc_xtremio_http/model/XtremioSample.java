/*
 * Abstract base for XtremIO performance samples. It holds a sample timestamp and turns cumulative
 * counters into per-interval deltas by comparing a sample with the previous sample of the same
 * element.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.samples.Sample;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.NumericMeasurement;

public abstract class XtremioSample extends Sample {

    /**
     * Sample timestamp in milliseconds, set through setSampleTimeMs. Its difference between two
     * samples becomes DELTA_TIME_MS, which getDeltaTimeMs reads back.
     */
    public static final LongMeasurement SAMPLE_TIME_MS = new LongMeasurement("sample-time-ms", (Long) null);
    public static final LongMeasurement DELTA_TIME_MS = new LongMeasurement("delta-time-ms", (Long) null);

    public XtremioSample(String key) {
        super(key);
    }

    /**
     * Writes into deltaMeasurement the counter difference of accMeasurement, passing this sample
     * as current and previous as the earlier one to Numerics.diffCounters. Each call overwrites
     * any earlier delta value.
     */
    protected void setDelta(XtremioSample previous, NumericMeasurement accMeasurement, NumericMeasurement deltaMeasurement) {
        setValue(deltaMeasurement, Numerics.diffCounters(accMeasurement, this, previous));
    }

    /**
     * Long overload, used for the millisecond timestamp. It differs from the Numeric version only
     * in delegating to PerformanceUtils.diffCounters.
     */
    protected void setDelta(XtremioSample previous, LongMeasurement accMeasurement, LongMeasurement deltaMeasurement) {
        setValue(deltaMeasurement, PerformanceUtils.diffCounters(accMeasurement, this, previous));
    }

    public void setSampleTimeMs(long value) {
        setValue(SAMPLE_TIME_MS, value);
    }

    public Long getDeltaTimeMs() {
        return getValue(DELTA_TIME_MS);
    }
}
