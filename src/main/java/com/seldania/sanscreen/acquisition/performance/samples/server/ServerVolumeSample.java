/*
 * Holds one volume's performance and capacity readings as named double measurements, stored and
 * read through the inherited getValue and setValue, plus a used-capacity byte count kept in its
 * own Numeric field. Acquisition code fills in whatever the source reports through the setters.
 * adjust then derives totals, IO densities and capacity percentages, but only for measurements
 * that are still undefined, so values the source provided directly are kept. checkIntegrity
 * appends messages to a caller-supplied list when the inherited negative or illegal checks fire or
 * a percentage ratio is out of range. The companion set class pairs this sample type with the
 * VOLUME element type.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.schema.ExtendedCounter;

import java.util.List;

public class ServerVolumeSample extends ServerSample {
    private static final long serialVersionUID = 1L;

    /**
     * This is the same element type that ServerVolumeSampleSet puts in its metadata for this
     * class.
     */
    public static final ElementType ELEMENT_TYPE = ElementType.VOLUME;

    /**
     * Each constant is built from a dotted name string, and the getter and setter pairs below read
     * or write the value held under that constant.
     */
    public static final DoubleMeasurement READ_THROUGHPUT = new DoubleMeasurement("throughput.read");

    public static final DoubleMeasurement WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write");

    public static final DoubleMeasurement TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total");

    public static final DoubleMeasurement READ_RESPONSE_TIME = new DoubleMeasurement("latency.read");

    public static final DoubleMeasurement WRITE_RESPONSE_TIME = new DoubleMeasurement("latency.write");

    public static final DoubleMeasurement TOTAL_RESPONSE_TIME = new DoubleMeasurement("latency.total");

    public static final DoubleMeasurement READ_IOPS = new DoubleMeasurement("iops.read");

    public static final DoubleMeasurement WRITE_IOPS = new DoubleMeasurement("iops.write");

    public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");

    public static final DoubleMeasurement READ_CACHE_HIT_RATIO = new DoubleMeasurement("cacheHitRatio.read");

    public static final DoubleMeasurement WRITE_CACHE_HIT_RATIO = new DoubleMeasurement("cacheHitRatio.write");

    public static final DoubleMeasurement TOTAL_CACHE_HIT_RATIO = new DoubleMeasurement("cacheHitRatio.total");

    public static final DoubleMeasurement PARTIAL_BLOCKS_RATIO = new DoubleMeasurement("partialBlocksRatio.total");

    public static final DoubleMeasurement WRITE_PENDING = new DoubleMeasurement("writePending.total");

    public static final DoubleMeasurement READ_IO_DENSITY = new DoubleMeasurement("ioDensity.read");

    public static final DoubleMeasurement WRITE_IO_DENSITY = new DoubleMeasurement("ioDensity.write");

    public static final DoubleMeasurement TOTAL_IO_DENSITY = new DoubleMeasurement("ioDensity.total");

    /**
     * adjust reads total, used and written capacity once each to derive the two capacity
     * percentages.
     */
    public static final DoubleMeasurement TOTAL_CAPACITY_GIB = new DoubleMeasurement("capacity.total");
    public static final DoubleMeasurement RAW_CAPACITY_GIB = new DoubleMeasurement("capacity.raw");
    public static final DoubleMeasurement USED_CAPACITY_GIB = new DoubleMeasurement("capacity.used");
    /**
     * This uses the two-string constructor, and the trailing comment marks the value as a percent,
     * which matches adjust scaling the used-to-total ratio by 100.
     */
    public static final DoubleMeasurement USED_CAPACITY_RATIO =
            new DoubleMeasurement("capacityRatio.used", "capacityUtilization.usedRatio"); // Percent

    public static final DoubleMeasurement WRITTEN_CAPACITY_GIB = new DoubleMeasurement("capacity.written");
    public static final DoubleMeasurement WRITTEN_CAPACITY_RATIO =
            new DoubleMeasurement("capacityRatio.written", "capacityUtilization.writtenRatio"); // Percent
    /**
     * This is kept outside the measurement map as a Numeric and starts as Numeric.UNDEFINED, so
     * the IO density derivation in adjust sees an undefined capacity until a setter runs.
     */
    private Numeric usedCapacityBytes = Numeric.UNDEFINED;

    /**
     * The (Double) cast selects the constructor overload taking a Double; a bare null would be
     * ambiguous with the two-String overload used above.
     */
    @ExtendedCounter
    public static final DoubleMeasurement COMPRESSION_SAVINGS_PERCENT =
            new DoubleMeasurement("compressionSavingsPercent.total", (Double) null);

    @ExtendedCounter
    public static final DoubleMeasurement COMPRESSION_SAVINGS_TOTAL =
            new DoubleMeasurement("compressionSavingsSpace.total", (Double) null);

    @ExtendedCounter
    public static final DoubleMeasurement UTILIZATION = new DoubleMeasurement("utilization.total", (Double) null);

    /**
     * The key is passed unchanged to ServerSample, and no measurement is set here.
     */
    public ServerVolumeSample(String key) {
        super(key);
    }


    public Double getReadResponseTime() {
        return getValue(READ_RESPONSE_TIME);
    }

    public Double getWriteResponseTime() {
        return getValue(WRITE_RESPONSE_TIME);
    }

    public Double getReadThroughput() {
        return getValue(READ_THROUGHPUT);
    }

    public Double getWriteThroughput() {
        return getValue(WRITE_THROUGHPUT);
    }

    public Double getReadIops() {
        return getValue(READ_IOPS);
    }

    public Double getWriteIops() {
        return getValue(WRITE_IOPS);
    }

    public Double getTotalResponseTime() {
        return getValue(TOTAL_RESPONSE_TIME);
    }

    public Double getTotalCacheHitRatio() {
        return getValue(TOTAL_CACHE_HIT_RATIO);
    }

    public Double getReadCacheHitRatio() {
        return getValue(READ_CACHE_HIT_RATIO);
    }

    public Double getWriteCacheHitRatio() {
        return getValue(WRITE_CACHE_HIT_RATIO);
    }

    public Double getWritePending() {
        return getValue(WRITE_PENDING);
    }

    public Double getPartialBlocksRatio() {
        return getValue(PARTIAL_BLOCKS_RATIO);
    }

    public void setReadResponseTime(Double value) {
        setValue(READ_RESPONSE_TIME, value);
    }

    public void setWriteResponseTime(Double value) {
        setValue(WRITE_RESPONSE_TIME, value);
    }

    public void setTotalResponseTime(Double value) {
        setValue(TOTAL_RESPONSE_TIME, value);
    }

    public void setReadThroughput(Double value) {
        setValue(READ_THROUGHPUT, value);
    }

    public void setWriteThroughput(Double value) {
        setValue(WRITE_THROUGHPUT, value);
    }

    public void setReadIOPs(Double value) {
        setValue(READ_IOPS, value);
    }

    public void setWriteIOPs(Double value) {
        setValue(WRITE_IOPS, value);
    }

    public void setReadCacheHitRatio(Double value) {
        setValue(READ_CACHE_HIT_RATIO, value);
    }

    public void setWriteCacheHitRatio(Double value) {
        setValue(WRITE_CACHE_HIT_RATIO, value);
    }

    public void setTotalCacheHitRatio(Double value) {
        setValue(TOTAL_CACHE_HIT_RATIO, value);
    }

    public void setPartialBlocksRatio(Double value) {
        setValue(PARTIAL_BLOCKS_RATIO, value);
    }

    public void setWritePending(Double value) {
        setValue(WRITE_PENDING, value);
    }

    public Double getTotalIops() {
        return getValue(TOTAL_IOPS);
    }

    public void setTotalIops(Double totalIops) {
        setValue(TOTAL_IOPS, totalIops);
    }

    public Double getTotalThroughput() {
        return getValue(TOTAL_THROUGHPUT);
    }

    public void setTotalThroughput(Double totalThroughput) {
        setValue(TOTAL_THROUGHPUT, totalThroughput);
    }

    /**
     * This returns the Numeric itself rather than a Double, and adjust feeds it straight into
     * every IO density calculation.
     */
    public Numeric getUsedCapacityBytes() {
        return usedCapacityBytes;
    }

    /**
     * A Long byte count is wrapped through Numeric.valueOf with no unit conversion.
     */
    public void setUsedCapacityBytes(Long usedCapacityBytes) {
        this.usedCapacityBytes = Numeric.valueOf(usedCapacityBytes);
    }

    /**
     * ByteUnit.BYTES.convert rescales from the given unit, so both setters leave the field in
     * bytes and replace any earlier value.
     */
    public void setUsedCapacity(Numeric usedCapacity, ByteUnit byteUnit) {
        this.usedCapacityBytes = ByteUnit.BYTES.convert(usedCapacity, byteUnit);
    }

    public Double getReadIoDensity() {
        return getValue(READ_IO_DENSITY);
    }

    public void setReadIoDensity(Double readIoDensity) {
        setValue(READ_IO_DENSITY, readIoDensity);
    }

    public Double getWriteIoDensity() {
        return getValue(WRITE_IO_DENSITY);
    }

    public void setWriteIoDensity(Double writeIoDensity) {
        setValue(WRITE_IO_DENSITY, writeIoDensity);
    }

    public Double getTotalIoDensity() {
        return getValue(TOTAL_IO_DENSITY);
    }

    public void setTotalIoDensity(Double totalIoDensity) {
        setValue(TOTAL_IO_DENSITY, totalIoDensity);
    }

    public Double getTotalCapacityGib() {
        return getValue(TOTAL_CAPACITY_GIB);
    }

    public void setTotalCapacityGib(Double value) {
        setValue(TOTAL_CAPACITY_GIB, value);
    }

    public Double getRawCapacityGib() {
        return getValue(RAW_CAPACITY_GIB);
    }

    public void setRawCapacityGib(Double value) {
        setValue(RAW_CAPACITY_GIB, value);
    }

    public Double getUsedCapacityGib() {
        return getValue(USED_CAPACITY_GIB);
    }

    public void setUsedCapacityGib(Double value) {
        setValue(USED_CAPACITY_GIB, value);
    }

    public Double getUsedCapacityRatio() {
        return getValue(USED_CAPACITY_RATIO);
    }

    public void setUsedCapacityRatio(Double value) {
        setValue(USED_CAPACITY_RATIO, value);
    }

    public Double getWrittenCapacityGib() {
        return getValue(WRITTEN_CAPACITY_GIB);
    }

    public void setWrittenCapacityGib(Double value) {
        setValue(WRITTEN_CAPACITY_GIB, value);
    }

    public Double getWrittenCapacityRatio() {
        return getValue(WRITTEN_CAPACITY_RATIO);
    }

    public void setWrittenCapacityRatio(Double value) {
        setValue(WRITTEN_CAPACITY_RATIO, value);
    }

    public Double getCompressionSavingsPercent() {
        return getValue(COMPRESSION_SAVINGS_PERCENT);
    }

    public void setCompressionSavingsPercent(Double value) {
        setValue(COMPRESSION_SAVINGS_PERCENT, value);
    }

    public Double getCompressionSavingsTotal() {
        return getValue(COMPRESSION_SAVINGS_TOTAL);
    }

    public void setCompressionSavingsTotal(Double value) {
        setValue(COMPRESSION_SAVINGS_TOTAL, value);
    }

    /**
     * The steps run in a fixed order: totals first, then the no-activity check, then densities,
     * then capacity ratios. Each step fills a measurement only when it is undefined, so calling
     * adjust again leaves values it already derived in place.
     */
    @Override
    public void adjust() {
        // The totals are derived first so that the activity check and TOTAL_IO_DENSITY below see a
        // filled-in TOTAL_IOPS and TOTAL_THROUGHPUT. Total IOPS here comes from summing read and
        // write IOPS.
        if (isUndefined(TOTAL_IOPS)) {
            setTotalIops(sum(READ_IOPS, WRITE_IOPS));
        }
        if (isUndefined(TOTAL_THROUGHPUT)) { // Adjust if total is not provided.
            setTotalThroughput(sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
        }
        // The read and write latencies are passed as the value list, with read and write IOPS as
        // the matching weight list, so the busier direction counts for more.
        if (isUndefined(TOTAL_RESPONSE_TIME)) {
            setTotalResponseTime(PerformanceUtils.weightedAverage(getValues(READ_RESPONSE_TIME, WRITE_RESPONSE_TIME),
                    getValues(READ_IOPS, WRITE_IOPS)));
        }
        // This follows the same pairing as the latency total, using IOPS as weights, but goes
        // through the percent variant because the cache-hit ratios are percentages.
        if (isUndefined(TOTAL_CACHE_HIT_RATIO)) {
            setTotalCacheHitRatio(PerformanceUtils.weightedAveragePercent(
                    getValues(READ_CACHE_HIT_RATIO, WRITE_CACHE_HIT_RATIO), getValues(READ_IOPS, WRITE_IOPS)));
        }
        // This runs after the derived totals exist, so they are tested too. When none of the six
        // IOPS or throughput values is positive, the latency, cache-hit and partial-block
        // measurements are handed to positiveValueToZero.
        if (!hasAnyPositive(READ_IOPS, WRITE_IOPS, TOTAL_IOPS, READ_THROUGHPUT, WRITE_THROUGHPUT, TOTAL_THROUGHPUT)) {
            positiveValueToZero(READ_RESPONSE_TIME, WRITE_RESPONSE_TIME, TOTAL_RESPONSE_TIME, READ_CACHE_HIT_RATIO,
                    WRITE_CACHE_HIT_RATIO, TOTAL_CACHE_HIT_RATIO, PARTIAL_BLOCKS_RATIO);
        }
        // All three densities pair an IOPS value with the same used-capacity byte count. If
        // neither capacity setter was called, ioDensity receives Numeric.UNDEFINED.
        if (isUndefined(READ_IO_DENSITY)) {
            setReadIoDensity(PerformanceUtils.ioDensity(getReadIops(), getUsedCapacityBytes()));
        }
        if (isUndefined(WRITE_IO_DENSITY)) {
            setWriteIoDensity(PerformanceUtils.ioDensity(getWriteIops(), getUsedCapacityBytes()));
        }
        if (isUndefined(TOTAL_IO_DENSITY)) {
            // getTotalIops may return the sum stored at the top of this method rather than a
            // reported value.
            setTotalIoDensity(PerformanceUtils.ioDensity(getTotalIops(), getUsedCapacityBytes()));
        }
        // Total capacity is read once and serves as the denominator of both ratios below.
        Numeric totalCapacityGib = Numeric.valueOf(getTotalCapacityGib());
        Numeric usedCapacityGib = Numeric.valueOf(getUsedCapacityGib());
        if (isUndefined(USED_CAPACITY_RATIO)) {
            // The fraction is scaled to a percent; for example, 25 used out of 100 total gives
            // 0.25, multiplied by 100 to 25.0.
            setUsedCapacityRatio(usedCapacityGib.ratio(totalCapacityGib).multiply(100L).toDouble());
        }
        if (isUndefined(WRITTEN_CAPACITY_RATIO)) {
            Numeric writtenCapacityGib = Numeric.valueOf(getWrittenCapacityGib());
            // This goes through percentRatio instead of ratio followed by multiply, with the same
            // total capacity as the denominator.
            setWrittenCapacityRatio(writtenCapacityGib.percentRatio(totalCapacityGib).toDouble());
        }
    }

    /**
     * Problems are reported by appending to the caller's list rather than by throwing. The two
     * checks are independent, so one sample can add both messages.
     */
    @Override
    public void checkIntegrity(List<String> errors) {
        if (hasAnyNegative() || hasAnyIllegal()) {
            errors.add("Volume sample has illegal value(s)");
        }
        // Only the cache-hit and partial-block ratios get the percentage check; the capacity
        // ratios derived in adjust are not in this list.
        if (hasAnyInvalidPercentRatio(READ_CACHE_HIT_RATIO, WRITE_CACHE_HIT_RATIO, TOTAL_CACHE_HIT_RATIO,
                PARTIAL_BLOCKS_RATIO)) {
            errors.add("Volume has illegal percentage ratio(s)");
        }
    }

    /**
     * This returns the UTILIZATION descriptor constant itself, not a stored value; setUtilization
     * writes under that same descriptor.
     */
    public DoubleMeasurement getUtilization() {
        return UTILIZATION;
    }

    public void setUtilization(Double value) {
        setValue(UTILIZATION, value);
    }
}
