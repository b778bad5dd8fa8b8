/*
 * Holds one storage node's latency, throughput, IOPS, cache-hit, disk-reads-replaced and
 * utilization values, all stored in the ServerSample base under the static keys declared here.
 * ExtendedCounter fields add optimal utilization and failed disk, power-unit and fan counts.
 * `adjust` fills in only the totals the source left undefined. IOPS and throughput become read
 * plus write, and response time comes from read and write latencies weighted through
 * PerformanceUtils with read and write IOPS. `checkIntegrity` flags negative or illegal values and
 * out-of-range percent ratios.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.schema.ExtendedCounter;

import java.util.List;

public class ServerStorageNodeSample extends ServerSample {

    private static final long serialVersionUID = 1L;

    public static final ElementType ELEMENT_TYPE = ElementType.STORAGE_NODE;

    public static final DoubleMeasurement READ_RESPONSE_TIME = new DoubleMeasurement("latency.read");
    public static final DoubleMeasurement WRITE_RESPONSE_TIME = new DoubleMeasurement("latency.write");
    public static final DoubleMeasurement TOTAL_RESPONSE_TIME = new DoubleMeasurement("latency.total");
    public static final DoubleMeasurement READ_THROUGHPUT = new DoubleMeasurement("throughput.read");
    public static final DoubleMeasurement WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write");
    public static final DoubleMeasurement TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total");
    public static final DoubleMeasurement READ_IOPS = new DoubleMeasurement("iops.read");
    public static final DoubleMeasurement WRITE_IOPS = new DoubleMeasurement("iops.write");
    public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");
    public static final DoubleMeasurement DISK_READS_REPLACED = new DoubleMeasurement("diskReadsReplaced.total");
    public static final DoubleMeasurement CACHE_HIT_RATIO = new DoubleMeasurement("cacheHitRatio.total");
    public static final DoubleMeasurement UTILIZATION = new DoubleMeasurement("utilization.total");

    /**
     * The cast picks the overload taking a Double; a bare null would be ambiguous, since
     * LongMeasurement, for one, also has a two-String constructor.
     */
    @ExtendedCounter
    public static final DoubleMeasurement UTILIZATION_OPTIMAL = new DoubleMeasurement("utilization.optimal", (Double) null);
    @ExtendedCounter
    public static final LongMeasurement FAILED_DISK_COUNT = new LongMeasurement("failed.disks", (Long) null);
    @ExtendedCounter
    public static final LongMeasurement FAILED_POWER_COUNT = new LongMeasurement("failed.powerUnits", (Long) null);
    @ExtendedCounter
    public static final LongMeasurement FAILED_FAN_COUNT = new LongMeasurement("failed.fans", (Long) null);

    public ServerStorageNodeSample(String key) {
        super(key);
    }

    @Override
    public void adjust() {
        // A total supplied by the source is kept; only undefined totals are derived here.
        if (isUndefined(TOTAL_IOPS)) {
            setValue(TOTAL_IOPS, sum(READ_IOPS, WRITE_IOPS));
        }
        if (isUndefined(TOTAL_THROUGHPUT)) {
            setValue(TOTAL_THROUGHPUT, sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
        }
        // Without braces, only the single setter call below is conditional. Its first list holds
        // read and write latencies and its second holds read and write IOPS, in matching order.
        if (isUndefined(TOTAL_RESPONSE_TIME))
            setTotalResponseTime(PerformanceUtils.weightedAverage(
                    getValues(READ_RESPONSE_TIME, WRITE_RESPONSE_TIME),
                    getValues(READ_IOPS, WRITE_IOPS)));
    }

    @Override
    public void checkIntegrity(List<String> errors) {
        // A single generic message covers every negative or illegal value found.
        if (hasAnyNegative() || hasAnyIllegal()) {
            errors.add("Storage node sample has illegal value(s)");
        }
        // Only cache hit ratio and utilization are checked as percent ratios;
        // `UTILIZATION_OPTIMAL` is not among them.
        if (hasAnyInvalidPercentRatio(CACHE_HIT_RATIO, UTILIZATION)) {
            errors.add("Storage nodes has invalid percent ratio(s)");
        }
    }

    public Double getReadThroughput() {
        return getValue(READ_THROUGHPUT);
    }

    public void setReadThroughput(Double readThroughput) {
        setValue(READ_THROUGHPUT, readThroughput);
    }

    public Double getWriteThroughput() {
        return getValue(WRITE_THROUGHPUT);
    }

    public void setWriteThroughput(Double writeThroughput) {
        setValue(WRITE_THROUGHPUT, writeThroughput);
    }

    public Double getTotalThroughput() {
        return getValue(TOTAL_THROUGHPUT);
    }

    public void setTotalThroughput(Double totalThroughput) {
        setValue(TOTAL_THROUGHPUT, totalThroughput);
    }

    public Double getReadIops() {
        return getValue(READ_IOPS);
    }

    public void setReadIops(Double readIops) {
        setValue(READ_IOPS, readIops);
    }

    public Double getWriteIops() {
        return getValue(WRITE_IOPS);
    }

    public void setWriteIops(Double writeIops) {
        setValue(WRITE_IOPS, writeIops);
    }

    public Double getTotalIops() {
        return getValue(TOTAL_IOPS);
    }

    public void setTotalIops(Double totalIops) {
        setValue(TOTAL_IOPS, totalIops);
    }

    /**
     * The "percent" accessors use the `CACHE_HIT_RATIO` key, the same value checked as a percent
     * ratio above.
     */
    public Double getCacheHitPercent() {
        return getValue(CACHE_HIT_RATIO);
    }

    public void setCacheHitPercent(Double value) {
        setValue(CACHE_HIT_RATIO, value);
    }

    public Double getDiskReadsReplaced() {
        return getValue(DISK_READS_REPLACED);
    }

    public void setDiskReadsReplaced(Double value) {
        setValue(DISK_READS_REPLACED, value);
    }

    public Double getUtilization() {
        return getValue(UTILIZATION);
    }

    public void setUtilization(Double utilization) {
        setValue(UTILIZATION, utilization);
    }

    public Double getReadResponseTime() {
        return getValue(READ_RESPONSE_TIME);
    }

    public void setReadResponseTime(Double readResponseTime) {
        setValue(READ_RESPONSE_TIME, readResponseTime);
    }

    public Double getWriteResponseTime() {
        return getValue(WRITE_RESPONSE_TIME);
    }

    public void setWriteResponseTime(Double writeResponseTime) {
        setValue(WRITE_RESPONSE_TIME, writeResponseTime);
    }

    public Double getTotalResponseTime() {
        return getValue(TOTAL_RESPONSE_TIME);
    }

    public void setTotalResponseTime(Double totalResponseTime) {
        setValue(TOTAL_RESPONSE_TIME, totalResponseTime);
    }

    public Double getOptimalUtilization() {
        return getValue(UTILIZATION_OPTIMAL);
    }

    public void setOptimalUtilization(Double optimalUtilization) {
        setValue(UTILIZATION_OPTIMAL, optimalUtilization);
    }

    /**
     * The failed-component counts have setters only; readers use the base `getValue` with the
     * matching constant.
     */
    public void setFailedDiskCount(Long failedDiskCount) {
        setValue(FAILED_DISK_COUNT, failedDiskCount);
    }

    public void setFailedPowerCount(Long failedPowerCount) {
        setValue(FAILED_POWER_COUNT, failedPowerCount);
    }

    public void setFailedFanCount(Long failedFanCount) {
        setValue(FAILED_FAN_COUNT, failedFanCount);
    }

}
