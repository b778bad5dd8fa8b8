/*
 * Raw per-target performance sample that stores rates and latencies as reported, with no delta
 * calculation. Read and write bandwidth in KB per second, read and write latency in microseconds,
 * and read and write IOPS are each a NumericMeasurement keyed by its name. The setters store
 * values and the getters return them through getValueOrDefault.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.type.NumericMeasurement;

public class XtremioTargetRawSample extends XtremioRawSample {

    /**
     * The measurement key strings are the names under which values are stored and read back, so
     * renaming one makes earlier values unreachable through the getters.
     */
    public static final NumericMeasurement RD_BW_KBPS = new NumericMeasurement("rd-bw-kbps");
    public static final NumericMeasurement WR_BW_KBPS = new NumericMeasurement("wr-bw-kbps");

    /**
     * Latencies are kept separately for reads and writes, in microseconds.
     */
    public static final NumericMeasurement RD_LATENCY_US = new NumericMeasurement("rd-latency-us");
    public static final NumericMeasurement WR_LATENCY_US = new NumericMeasurement("wr-latency-us");

    public static final NumericMeasurement RD_IOPS = new NumericMeasurement("rd-iops");
    public static final NumericMeasurement WR_IOPS = new NumericMeasurement("wr-iops");

    public XtremioTargetRawSample(String key) {
        super(key);
    }

    public Numeric getRdBwKbps() {
        // Uses getValueOrDefault, so a measurement that was never set yields the measurement's
        // default instead of a missing value. Every getter in this class behaves the same way.
        return getValueOrDefault(RD_BW_KBPS);
    }

    public void setRdBwKbps(Numeric value) {
        setValue(RD_BW_KBPS, value);
    }

    public Numeric getWrBwKbps() {
        return getValueOrDefault(WR_BW_KBPS);
    }

    public void setWrBwKbps(Numeric value) {
        setValue(WR_BW_KBPS, value);
    }

    public Numeric getRdLatencyUs() {
        return getValueOrDefault(RD_LATENCY_US);
    }

    public void setRdLatencyUs(Numeric value) {
        setValue(RD_LATENCY_US, value);
    }

    public Numeric getWrLatencyUs() {
        return getValueOrDefault(WR_LATENCY_US);
    }

    public void setWrLatencyUs(Numeric value) {
        setValue(WR_LATENCY_US, value);
    }

    public Numeric getRdIops() {
        return getValueOrDefault(RD_IOPS);
    }

    public void setRdIops(Numeric value) {
        setValue(RD_IOPS, value);
    }

    public Numeric getWrIops() {
        return getValueOrDefault(WR_IOPS);
    }

    public void setWrIops(Numeric value) {
        setValue(WR_IOPS, value);
    }
}
