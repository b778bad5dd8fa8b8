/*
 * Holds one storage performance sample for a server as typed measurements, each read and written
 * through the inherited getValue and setValue with one get/set pair per measurement. adjust()
 * fills in totals that were not supplied, using their read and write parts, in a fixed order:
 * total IOPS first, because the other-IOPS step at the end depends on it, then throughput, latency
 * and cache hit ratio. checkIntegrity() appends messages to the caller's error list for negative
 * or illegal values and for out-of-range percentage ratios, and adds nothing else to it.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.schema.ExtendedCounter;

import java.util.List;

public class ServerStorageSample extends ServerSample {

    private static final long serialVersionUID = 1L;
    /**
     * The same element type that ServerStorageSampleSet registers for this sample class.
     */
    public static final ElementType ELEMENT_TYPE = ElementType.STORAGE;

    /**
     * Latency, throughput, IOPS, cache hit ratio and IO density each come as a read, write and
     * total triplet. adjust() derives the total of the first four triplets from the read and write
     * entries when the total is undefined, while the IO density triplet is only stored.
     */
    public static final DoubleMeasurement READ_RESPONSE_TIME = new DoubleMeasurement("latency.read");
    public static final DoubleMeasurement WRITE_RESPONSE_TIME = new DoubleMeasurement("latency.write");
    public static final DoubleMeasurement TOTAL_RESPONSE_TIME = new DoubleMeasurement("latency.total");

    public static final DoubleMeasurement READ_THROUGHPUT = new DoubleMeasurement("throughput.read");
    public static final DoubleMeasurement WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write");
    public static final DoubleMeasurement TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total");

    public static final DoubleMeasurement READ_IOPS = new DoubleMeasurement("iops.read");
    public static final DoubleMeasurement WRITE_IOPS = new DoubleMeasurement("iops.write");
    public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");

    /**
     * These three ratios, with PARTIAL_BLOCKS_RATIO and CACHE_UTILIZATION, are the five values
     * checkIntegrity() passes to hasAnyInvalidPercentRatio.
     */
    public static final DoubleMeasurement READ_CACHE_HIT_RATIO = new DoubleMeasurement("cacheHitRatio.read");
    public static final DoubleMeasurement WRITE_CACHE_HIT_RATIO = new DoubleMeasurement("cacheHitRatio.write");
    public static final DoubleMeasurement TOTAL_CACHE_HIT_RATIO = new DoubleMeasurement("cacheHitRatio.total");

    public static final DoubleMeasurement PARTIAL_BLOCKS_RATIO = new DoubleMeasurement("partialBlocksRatio.total");
    public static final DoubleMeasurement WRITE_PENDING = new DoubleMeasurement("writePending.total");

    public static final DoubleMeasurement READ_IO_DENSITY = new DoubleMeasurement("ioDensity.read");
    public static final DoubleMeasurement WRITE_IO_DENSITY = new DoubleMeasurement("ioDensity.write");
    public static final DoubleMeasurement TOTAL_IO_DENSITY = new DoubleMeasurement("ioDensity.total");

    /**
     * Capacity values are only stored and returned, and adjust() derives none of them.
     */
    public static final DoubleMeasurement RAW_CAPACITY_GIB = new DoubleMeasurement("capacity.raw");
    public static final DoubleMeasurement SPARE_RAW_CAPACITY_GIB = new DoubleMeasurement("capacity.spareRaw");
    public static final DoubleMeasurement FAILED_RAW_CAPACITY_GIB = new DoubleMeasurement("capacity.failedRaw");
    public static final DoubleMeasurement STORAGE_POOL_CAPACITY_GIB = new DoubleMeasurement("capacity.storagePools");

    public static final DoubleMeasurement CACHE_UTILIZATION = new DoubleMeasurement("cacheUtilization.total");

    @ExtendedCounter
    public static final DoubleMeasurement OTHER_IOPS = new DoubleMeasurement("iops.other", (Double) null);

    @ExtendedCounter
    public static final LongMeasurement FAILED_DISK_COUNT = new LongMeasurement("failed.disks", (Long) null);

    /**
     * Unlike the other measurements, this one is exposed by getUtilization() as the descriptor
     * itself rather than as its value.
     */
    @ExtendedCounter
    public static final DoubleMeasurement UTILIZATION = new DoubleMeasurement("utilization.total", (Double) null);

    /**
     * Only forwards the id; no measurement is set here, so every value stays as the inherited
     * store reports it until a setter runs.
     */
    public ServerStorageSample(final String id) {
        super(id);
    }

    /**
     * Each getter returns the value stored under its measurement via getValue, and each setter
     * stores through setValue; both callers and adjust() fill the sample through these setters.
     */
    public Double getReadResponseTime() {
        return getValue(READ_RESPONSE_TIME);
    }

    public void setReadResponseTime(final Double readResponseTime) {
        setValue(READ_RESPONSE_TIME, readResponseTime);
    }

    public Double getWriteResponseTime() {
        return getValue(WRITE_RESPONSE_TIME);
    }

    public void setWriteResponseTime(final Double writeResponseTime) {
        setValue(WRITE_RESPONSE_TIME, writeResponseTime);
    }

    public Double getTotalResponseTime() {
        return getValue(TOTAL_RESPONSE_TIME);
    }

    public void setTotalResponseTime(final Double totalResponseTime) {
        setValue(TOTAL_RESPONSE_TIME, totalResponseTime);
    }

    public Double getReadThroughput() {
        return getValue(READ_THROUGHPUT);
    }

    public void setReadThroughput(final Double readThroughput) {
        setValue(READ_THROUGHPUT, readThroughput);
    }

    public Double getWriteThroughput() {
        return getValue(WRITE_THROUGHPUT);
    }

    public void setWriteThroughput(final Double writeThroughput) {
        setValue(WRITE_THROUGHPUT, writeThroughput);
    }

    public Double getTotalThroughput() {
        return getValue(TOTAL_THROUGHPUT);
    }

    /**
     * adjust() also calls this with the read-plus-write sum when no total throughput was set.
     */
    public void setTotalThroughput(final Double throughput) {
        setValue(TOTAL_THROUGHPUT, throughput);
    }

    public Double getReadIops() {
        return getValue(READ_IOPS);
    }

    public void setReadIops(final Double readIops) {
        setValue(READ_IOPS, readIops);
    }

    public Double getWriteIops() {
        return getValue(WRITE_IOPS);
    }

    public void setWriteIops(final Double writeIops) {
        setValue(WRITE_IOPS, writeIops);
    }

    public Double getTotalIops() {
        return getValue(TOTAL_IOPS);
    }

    /**
     * adjust() also calls this with sum(READ_IOPS, WRITE_IOPS) when no total IOPS was set.
     */
    public void setTotalIops(final Double iops) {
        setValue(TOTAL_IOPS, iops);
    }

    public Double getReadCacheHitRatio() {
        return getValue(READ_CACHE_HIT_RATIO);
    }

    public void setReadCacheHitRatio(final Double readCacheHitRatio) {
        setValue(READ_CACHE_HIT_RATIO, readCacheHitRatio);
    }

    public Double getWriteCacheHitRatio() {
        return getValue(WRITE_CACHE_HIT_RATIO);
    }

    public void setWriteCacheHitRatio(final Double writeCacheHitRatio) {
        setValue(WRITE_CACHE_HIT_RATIO, writeCacheHitRatio);
    }

    public Double getTotalCacheHitRatio() {
        return getValue(TOTAL_CACHE_HIT_RATIO);
    }

    public void setTotalCacheHitRatio(final Double totalCacheHitRatio) {
        setValue(TOTAL_CACHE_HIT_RATIO, totalCacheHitRatio);
    }

    public Double getPartialBlocksRatio() {
        return getValue(PARTIAL_BLOCKS_RATIO);
    }

    public void setPartialBlocksRatio(final Double partialBlocksRatio) {
        setValue(PARTIAL_BLOCKS_RATIO, partialBlocksRatio);
    }

    public Double getWritePending() {
        return getValue(WRITE_PENDING);
    }

    public void setWritePending(final Double writePending) {
        setValue(WRITE_PENDING, writePending);
    }

    public Double getReadIoDensity() {
        return getValue(READ_IO_DENSITY);
    }

    public void setReadIoDensity(final Double readIoDensity) {
        setValue(READ_IO_DENSITY, readIoDensity);
    }

    public Double getWriteIoDensity() {
        return getValue(WRITE_IO_DENSITY);
    }

    public void setWriteIoDensity(final Double writeIoDensity) {
        setValue(WRITE_IO_DENSITY, writeIoDensity);
    }

    public Double getTotalIoDensity() {
        return getValue(TOTAL_IO_DENSITY);
    }

    public void setTotalIoDensity(final Double totalIoDensity) {
        setValue(TOTAL_IO_DENSITY, totalIoDensity);
    }

    public Double getRawCapacityGib() {
        return getValue(RAW_CAPACITY_GIB);
    }

    public void setRawCapacityGib(final Double value) {
        setValue(RAW_CAPACITY_GIB, value);
    }

    public Double getSpareRawCapacityGib() {
        return getValue(SPARE_RAW_CAPACITY_GIB);
    }

    public void setSpareRawCapacityGib(final Double value) {
        setValue(SPARE_RAW_CAPACITY_GIB, value);
    }

    public Double getFailedRawCapacityGib() {
        return getValue(FAILED_RAW_CAPACITY_GIB);
    }

    public void setFailedRawCapacityGib(final Double value) {
        setValue(FAILED_RAW_CAPACITY_GIB, value);
    }

    public Double getStoragePoolCapacityGib() {
        return getValue(STORAGE_POOL_CAPACITY_GIB);
    }

    public void setStoragePoolCapacityGib(final Double value) {
        setValue(STORAGE_POOL_CAPACITY_GIB, value);
    }


    public Double getCacheUtilization() {
        return getValue(CACHE_UTILIZATION);
    }

    public void setCacheUtilization(final Double cacheUtilization) {
        setValue(CACHE_UTILIZATION, cacheUtilization);
    }

    /**
     * The failed disk count is a LongMeasurement, so it takes a Long rather than a Double.
     */
    public void setFailedDiskCount(final Long failedDiskCount) {
        setValue(FAILED_DISK_COUNT, failedDiskCount);
    }

    /**
     * Writes a derived value only where it is still undefined, so values a collector set directly
     * are never overwritten; call it after the raw read and write values are set, since each step
     * reads them.
     */
    @Override
    public void adjust() {
        // Marks other IOPS NaN when the total had to be built from read plus write and no other
        // IOPS was supplied. The last block derives other IOPS only when the value is null, so
        // this stops it from computing total minus read minus write from a total that was itself
        // read plus write.
        if (isUndefined(TOTAL_IOPS)) {
            setTotalIops(sum(READ_IOPS, WRITE_IOPS));
            if (getOtherIops() == null) {
                suppressOtherIops();
            }
        }

        if (isUndefined(TOTAL_THROUGHPUT)) {
            setTotalThroughput(sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
        }

        // The read/write latency pair and the read/write IOPS pair are passed in the same
        // read-then-write order, so each latency lines up with its own IOPS.
        if (isUndefined(TOTAL_RESPONSE_TIME)) {
            setTotalResponseTime(PerformanceUtils.weightedAverage(
                getValues(READ_RESPONSE_TIME, WRITE_RESPONSE_TIME),
                getValues(READ_IOPS, WRITE_IOPS)));
        }

        // Uses the same read-then-write pairing with the IOPS values, through the percent variant
        // of the weighted average.
        if (isUndefined(TOTAL_CACHE_HIT_RATIO)) {
            setTotalCacheHitRatio(PerformanceUtils.weightedAveragePercent(
                getValues(READ_CACHE_HIT_RATIO, WRITE_CACHE_HIT_RATIO),
                getValues(READ_IOPS, WRITE_IOPS)));
        }

        // Runs only while OTHER_IOPS is undefined. A NaN left by suppressOtherIops() is turned
        // back into null here so the marker is not kept as a value, and any other non-null value
        // is left as it is.
        if (isUndefined(OTHER_IOPS)) {
            Double otherIops = getOtherIops();
            boolean isDefinedOtherIops = otherIops != null;
            if (isDefinedOtherIops) {
                if (Double.isNaN(otherIops)) {
                    setOtherIops(null);
                }
            } else if (isDefined(TOTAL_IOPS)) {
                otherIops = getTotalIops();
                if (isDefined(READ_IOPS)) {
                    otherIops = Math.max(0.0, otherIops - getReadIops());
                    isDefinedOtherIops = true;
                }
                if (isDefined(WRITE_IOPS)) {
                    otherIops = Math.max(0.0, otherIops - getWriteIops());
                    isDefinedOtherIops = true;
                }
                if (isDefinedOtherIops) {
                    setOtherIops(otherIops);
                }
            }
        }
    }

    /**
     * Appends at most two messages, one for negative or illegal values and one for percentage
     * ratios out of range; the list belongs to the caller and is never cleared here.
     */
    @Override
    public void checkIntegrity(final List<String> errors) {
        if (hasAnyNegative() || hasAnyIllegal()) {
            errors.add("Storage sample has illegal value(s)");
        }
        if (hasAnyInvalidPercentRatio(
            READ_CACHE_HIT_RATIO,
            WRITE_CACHE_HIT_RATIO,
            TOTAL_CACHE_HIT_RATIO,
            PARTIAL_BLOCKS_RATIO,
            CACHE_UTILIZATION)) {

            errors.add("Storage has invalid percent hit ratio(s)");
        }
    }

    public void setOtherIops(final Double otherIops) {
        setValue(OTHER_IOPS, otherIops);
    }

    /**
     * Writes NaN instead of null, and adjust() relies on that to tell a suppressed value from a
     * missing one.
     */
    public void suppressOtherIops() {
        setValue(OTHER_IOPS, Double.NaN);
    }

    public Double getOtherIops() {
        return getValue(OTHER_IOPS);
    }

    /**
     * Returns the UTILIZATION descriptor, not a Double; setUtilization is the only method in this
     * class that writes its value.
     */
    public DoubleMeasurement getUtilization() {
        return UTILIZATION;
    }

    public void setUtilization(final Double value) {
        setValue(UTILIZATION, value);
    }

}
