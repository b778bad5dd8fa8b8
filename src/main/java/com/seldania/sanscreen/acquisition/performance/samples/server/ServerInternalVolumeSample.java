package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.google.common.collect.ImmutableMap;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.schema.ExtendedCounter;
import com.seldania.util.Capacity;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Server.InternalVolume sample.
 */
public class ServerInternalVolumeSample extends ServerSample {

    private static final long serialVersionUID = 1L;

    public static final ElementType ELEMENT_TYPE = ElementType.INTERNAL_VOLUME;

    public static final DoubleMeasurement READ_THROUGHPUT
            = new DoubleMeasurement("throughput.read");
    public static final DoubleMeasurement WRITE_THROUGHPUT
            = new DoubleMeasurement("throughput.write");
    public static final DoubleMeasurement TOTAL_THROUGHPUT
            = new DoubleMeasurement("throughput.total");

    public static final DoubleMeasurement READ_RESPONSE_TIME
            = new DoubleMeasurement("latency.read");
    public static final DoubleMeasurement WRITE_RESPONSE_TIME
            = new DoubleMeasurement("latency.write");
    public static final DoubleMeasurement TOTAL_RESPONSE_TIME
            = new DoubleMeasurement("latency.total");

    public static final DoubleMeasurement READ_IOPS
            = new DoubleMeasurement("iops.read");
    public static final DoubleMeasurement WRITE_IOPS
            = new DoubleMeasurement("iops.write");
    public static final DoubleMeasurement TOTAL_IOPS
            = new DoubleMeasurement("iops.total");

    public static final DoubleMeasurement WRITE_PENDING
            = new DoubleMeasurement("writePending.total");

    public static final DoubleMeasurement READ_IO_DENSITY
            = new DoubleMeasurement("ioDensity.read");
    public static final DoubleMeasurement WRITE_IO_DENSITY
            = new DoubleMeasurement("ioDensity.write");
    public static final DoubleMeasurement TOTAL_IO_DENSITY
            = new DoubleMeasurement("ioDensity.total");

    /*
     * Upper bound for compression/dedup savings percentages
     */
    public static final Double MAX_CAPACITY_SAVINGS_PERCENT = 99.99999;

    /*
     * QOS
     */
    @ExtendedCounter
    public static final DoubleMeasurement QOS_WAIT_TIME
            = new DoubleMeasurement("qosWaitTime.total", (Double) null);

    public Double getQosWaitTime() {
        return getValue(QOS_WAIT_TIME);
    }

    public void setQosWaitTime(Double qosWaitTime) {
        setValue(QOS_WAIT_TIME, qosWaitTime);
    }

    /*
     * Capacity metrics
     */
    public static final DoubleMeasurement TOTAL_CAPACITY_GIB
            = new DoubleMeasurement("capacity.total");
    public static final DoubleMeasurement USED_CAPACITY_GIB
            = new DoubleMeasurement("capacity.used");

    /*
     * Split data and other capacity metrics
     */
    public static final DoubleMeasurement DATA_USED_CAPACITY_GIB
            = new DoubleMeasurement("dataCapacity.used");
    public static final DoubleMeasurement DATA_ALLOCATED_CAPACITY_GIB
            = new DoubleMeasurement("dataCapacity.total");
    public static final DoubleMeasurement OTHER_USED_CAPACITY_GIB
            = new DoubleMeasurement("otherCapacity.used");
    public static final DoubleMeasurement OTHER_ALLOCATED_CAPACITY_GIB
            = new DoubleMeasurement("otherCapacity.total");
    public static final DoubleMeasurement TOTAL_CLONE_SAVED_CAPACITY_GIB
            = new DoubleMeasurement("cloneSavedCapacity.total");

    public static final DoubleMeasurement USED_CAPACITY_RATIO
            = new DoubleMeasurement("capacityRatio.used",
                                    "capacityUtilization.usedRatio");

    public static final DoubleMeasurement SNAPSHOT_USED_CAPACITY_GIB
            = new DoubleMeasurement("snapshotCapacity.used",
                                    "capacity.snapshotUsed");
    public static final DoubleMeasurement SNAPSHOT_RESERVED_CAPACITY_GIB
            = new DoubleMeasurement("snapshotCapacity.reserved",
                                    "capacity.snapshotReserved");
    public static final DoubleMeasurement SNAPSHOT_USED_CAPACITY_RATIO
            = new DoubleMeasurement("snapshotCapacityRatio.used",
                                    "capacityUtilization.snapshotUsedRatio");

    /*
     * Compression and deduplication savings datapoints.
     */
    @ExtendedCounter
    public static final DoubleMeasurement COMPRESSION_SAVINGS_TOTAL
            = new DoubleMeasurement("compressionSavingsSpace.total",
                                    (Double) null);

    @ExtendedCounter
    public static final DoubleMeasurement COMPRESSION_SAVINGS_PERCENT
            = new DoubleMeasurement("compressionSavingsPercent.total",
                                    (Double) null);

    @ExtendedCounter
    public static final DoubleMeasurement DEDUP_SAVINGS_TOTAL
            = new DoubleMeasurement("deduplicationSavingsSpace.total",
                                    (Double) null);

    @ExtendedCounter
    public static final DoubleMeasurement DEDUP_SAVINGS_PERCENT
            = new DoubleMeasurement("deduplicationSavingsPercent.total",
                                    (Double) null);

    /*
     * Other iops value, computed by subtracting read iops and write iops from the total iops
     * when not set explicitly.
     */
    @ExtendedCounter
    public static final DoubleMeasurement OTHER_IOPS
            = new DoubleMeasurement("iops.other", (Double) null);

    /**
     * Object count.
     */
    @ExtendedCounter
    public static final LongMeasurement OBJECT_COUNT
            = new LongMeasurement("objects.total", (Long) null);

    /*
     * The underlying value for IO Density (IOPS / Used Capacity)
     */
    private Numeric usedCapacityBytes = Numeric.UNDEFINED;

    /**
     * Capacity used by objects in the object store.
     */
    @ExtendedCounter
    public static final DoubleMeasurement OBJECTSTORE_CAPACITY_USED_GIB
            = new DoubleMeasurement("objectStoreSpace.used", (Double) null);

    /*
     * AFS filesystem capacity.
     */
    @ExtendedCounter
    public static final DoubleMeasurement AFS_PHYSICAL_USED_COUNT
            = new DoubleMeasurement("filesystemCapacity.physicalUsed",
                                    (Double) null);

    @ExtendedCounter
    public static final DoubleMeasurement AFS_PHYSICAL_AVAILABLE_COUNT
            = new DoubleMeasurement("filesystemCapacity.physicalAvailable",
                                    (Double) null);

    @ExtendedCounter
    public static final DoubleMeasurement AFS_LOGICAL_USED_COUNT
            = new DoubleMeasurement("filesystemCapacity.logicalUsed",
                                    (Double) null);

    /*
     * Generic timeseries metrics processed as sample extended-counters.
     * Maps extended counter names to the measurements they populate.
     */
    private static final Map<String, DoubleMeasurement> EXTENDED_CATS_MAP
            = ImmutableMap.<String, DoubleMeasurement>builder()
            .put("objectStoreUsedSpace", OBJECTSTORE_CAPACITY_USED_GIB)
            .build();

    /**
     * Constructs a new sample for an Internal Volume.
     *
     * @param nativeId Internal volume native ID.
     */
    public ServerInternalVolumeSample(String nativeId) {
        super(nativeId);
    }

    /**
     * Returns the weighted-average perceived turnaround of all recent IO
     * operations.
     *
     * @return the weighted-average perceived turnaround of all recent IO
     * operations.
     */
    public Double getTotalResponseTime() {
        return getValue(TOTAL_RESPONSE_TIME);
    }

    /**
     * @param value the weighted-average turnaround of all recent IO
     * operations.
     */
    public void setTotalResponseTime(Double value) {
        setValue(TOTAL_RESPONSE_TIME, value);
    }

    /**
     * Returns the average turnaround of recent read IO operations.
     *
     * @return the average turnaround of recent read IO operations.
     */
    public Double getReadResponseTime() {
        return getValue(READ_RESPONSE_TIME);
    }

    /**
     * @param value the average turnaround of recent READ IO operations.
     */
    public void setReadResponseTime(Double value) {
        setValue(READ_RESPONSE_TIME, value);
    }

    /**
     * @return the time spent to process WRITE IO requests in the last sample
     * interval.
     */
    public Double getWriteResponseTime() {
        return getValue(WRITE_RESPONSE_TIME);
    }

    /**
     * @param value the time spent to process WRITE IO requests in the last
     * sample interval.
     */
    public void setWriteResponseTime(Double value) {
        setValue(WRITE_RESPONSE_TIME, value);
    }

    /**
     * @return the READ throughput in the last sample interval.
     */
    public Double getReadThroughput() {
        return getValue(READ_THROUGHPUT);
    }

    /**
     * @param value the READ throughput in the last sample interval.
     */
    public void setReadThroughput(Double value) {
        setValue(READ_THROUGHPUT, value);
    }

    /**
     * @return the WRITE throughput in the last sample interval.
     */
    public Double getWriteThroughput() {
        return getValue(WRITE_THROUGHPUT);
    }

    /**
     * @param value the WRITE throughput in the last sample interval.
     */
    public void setWriteThroughput(Double value) {
        setValue(WRITE_THROUGHPUT, value);
    }

    /**
     * @return the number of READ IO operations per second in the last sample
     * interval.
     */
    public Double getReadIops() {
        return getValue(READ_IOPS);
    }

    /**
     * @param value the number of READ IO operations per second in the last
     * sample interval.
     */
    public void setReadIops(Double value) {
        setValue(READ_IOPS, value);
    }

    /**
     * @return the number of WRITE IO operations per second in the last sample
     * interval.
     */
    public Double getWriteIops() {
        return getValue(WRITE_IOPS);
    }

    /**
     * @param value the number of WRITE IO operations per second in the last
     * sample interval.
     */
    public void setWriteIops(Double value) {
        setValue(WRITE_IOPS, value);
    }


    /**
     * @return write pending value
     */
    public Double getWritePending() {
        return getValue(WRITE_PENDING);
    }

    /**
     * @param value write pending value
     */
    public void setWritePending(Double value) {
        setValue(WRITE_PENDING, value);
    }

    /**
     * @return the number of total IO operations per second in the last sample
     * interval.
     */
    public Double getTotalIops() {
        return getValue(TOTAL_IOPS);
    }

    /**
     * @param value the number of total IO operations per second in the last
     * sample interval.
     */
    public void setTotalIops(Double value) {
        setValue(TOTAL_IOPS, value);
    }

    /**
     * Passing null clears the value. Passing NaN acts like suppressOtherIops(): adjust() then
     * clears it instead of deriving it.
     */
    public void setOtherIops(Double value) {
        setValue(OTHER_IOPS, value);
    }

    /**
     * Marks other IOPS as not to be derived from total IOPS.
     */
    public void suppressOtherIops() {
        // NaN is a marker, not a measurement. adjust() turns it into null, so other IOPS is not
        // derived from total IOPS for this sample.
        setValue(OTHER_IOPS, Double.NaN);
    }

    /**
     * Before adjust() runs, this can return NaN after suppressOtherIops(). After adjust(), null
     * means other IOPS was neither given nor derivable.
     */
    public Double getOtherIops() {
        return getValue(OTHER_IOPS);
    }

    /**
     * @return the total throughput in the last sample interval.
     */
    public Double getTotalThroughput() {
        return getValue(TOTAL_THROUGHPUT);
    }

    /**
     * @param value the total throughput in the last sample interval.
     */
    public void setTotalThroughput(Double value) {
        setValue(TOTAL_THROUGHPUT, value);
    }

    /**
     * In this class the byte value feeds only the IO density calculations in adjust(). It is kept
     * apart from USED_CAPACITY_GIB and is not synchronized with it.
     */
    public Numeric getUsedCapacityBytes() {
        return this.usedCapacityBytes;
    }

    /**
     * Sets capacity in BYTES.
     */
    public void setUsedCapacityBytes(final Long value) {
        this.usedCapacityBytes = Numeric.valueOf(value);
    }

    public void setUsedCapacity(final Numeric capacity, final ByteUnit unit) {
        // Normalizes the caller's unit to bytes, so density always divides by a byte count
        // whatever unit was supplied.
        this.usedCapacityBytes = ByteUnit.BYTES.convert(capacity, unit);
    }

    /**
     * @return Read IO density, defined as read IOPS per Gb
     */
    public Double getReadIoDensity() {
        return getValue(READ_IO_DENSITY);
    }

    /**
     * @param value Read IO density, defined as read IOPS per Gb
     */
    public void setReadIoDensity(Double value) {
        setValue(READ_IO_DENSITY, value);
    }

    /**
     * @return Write IO density, defined as write IOPS per Gb
     */
    public Double getWriteIoDensity() {
        return getValue(WRITE_IO_DENSITY);
    }

    /**
     * @param value Write IO density, defined as write IOPS per Gb
     */
    public void setWriteIoDensity(Double value) {
        setValue(WRITE_IO_DENSITY, value);
    }

    /**
     * @return Total IO density, defined as total IOPS per Gb
     */
    public Double getTotalIoDensity() {
        return getValue(TOTAL_IO_DENSITY);
    }

    /**
     * @param value Total IO density, defined as total IOPS per Gb
     */
    public void setTotalIoDensity(Double value) {
        setValue(TOTAL_IO_DENSITY, value);
    }

    /**
     * @return Total capacity in Gib
     */
    public Double getTotalCapacityGib() {
        return getValue(TOTAL_CAPACITY_GIB);
    }

    /**
     * @param value Total capacity in Gib
     */
    public void setTotalCapacityGib(Double value) {
        setValue(TOTAL_CAPACITY_GIB, value);
    }

    /**
     * @return Used capacity in Gib
     */
    public Double getUsedCapacityGib() {
        return getValue(USED_CAPACITY_GIB);
    }

    /**
     * @param value Used capacity in Gib
     */
    public void setUsedCapacityGib(Double value) {
        setValue(USED_CAPACITY_GIB, value);
    }

    /**
     * @return Used capacity %
     */
    public Double getUsedCapacityRatio() {
        return getValue(USED_CAPACITY_RATIO);
    }

    /**
     * @param value Used capacity %
     */
    public void setUsedCapacityRatio(Double value) {
        setValue(USED_CAPACITY_RATIO, value);
    }

    /**
     * @return Snap shot consumed capacity
     */
    public Double getSnapshotUsedCapacityGib() {
        return getValue(SNAPSHOT_USED_CAPACITY_GIB);
    }

    /**
     * @param value Snap capacity in Gib
     */
    public void setSnapshotUsedCapacityGib(Double value) {
        setValue(SNAPSHOT_USED_CAPACITY_GIB, value);
    }

    /**
     * @return Snapshot reserve in GIB
     */
    public Double getSnapshotReservedCapacityGib() {
        return getValue(SNAPSHOT_RESERVED_CAPACITY_GIB);
    }

    /**
     * @param value Snapshot reserve capacity in Gib
     */
    public void setSnapshotReservedCapacityGib(Double value) {
        setValue(SNAPSHOT_RESERVED_CAPACITY_GIB, value);
    }

    /**
     * @return Snap shot used capacity %
     */
    public Double getSnapshotUsedCapacityRatio() {
        return getValue(SNAPSHOT_USED_CAPACITY_RATIO);
    }

    /**
     * @return Data Used capacity in Gb
     */
    public Double getDataUsedCapacityGib() {
        return getValue(DATA_USED_CAPACITY_GIB);
    }

    /**
     * @param value Data Used capacity in Gb.
     */
    public void setDataUsedCapacityGib(Double value) {
        setValue(DATA_USED_CAPACITY_GIB, value);
    }

    /**
     * @return Data Allocated capacity in Gb
     */
    public Double getDataAllocatedCapacityGib() {
        return getValue(DATA_ALLOCATED_CAPACITY_GIB);
    }

    /**
     * @param value Data Allocated capacity in Gb
     */
    public void setDataAllocatedCapacityGib(Double value) {
        setValue(DATA_ALLOCATED_CAPACITY_GIB, value);
    }

    /**
     * @return Other Used capacity in Gb
     */
    public Double getOtherUsedCapacityGib() {
        return getValue(OTHER_USED_CAPACITY_GIB);
    }

    /**
     * @param value Other Used capacity in Gb
     */
    public void setOtherUsedCapacityGib(Double value) {
        setValue(OTHER_USED_CAPACITY_GIB, value);
    }

    /**
     * @return Other Allocated capacity in Gb
     */
    public Double getOtherAllocatedCapacityGib() {
        return getValue(OTHER_ALLOCATED_CAPACITY_GIB);
    }

    /**
     * @param value Other Allocated capacity in Gb
     */
    public void setOtherAllocatedCapacityGib(Double value) {
        setValue(OTHER_ALLOCATED_CAPACITY_GIB, value);
    }

    /**
     * @return Capacity saved by clones in Gb
     */
    public Double getTotalCloneSavedCapacityGib() {
        return getValue(TOTAL_CLONE_SAVED_CAPACITY_GIB);
    }

    /**
     * @param value Capacity saved by clones in Gb
     */
    public void setTotalCloneSavedCapacityGib(Double value) {
        setValue(TOTAL_CLONE_SAVED_CAPACITY_GIB, value);
    }

    /**
     * @param value Snap shot reserve used capacity %
     */
    public void setSnapshotUsedCapacityRatio(Double value) {
        setValue(SNAPSHOT_USED_CAPACITY_RATIO, value);
    }

    /**
     * @return Data Compression Savings metric in GiB
     */
    public Double getCompressionSavingsTotal() {
        return getValue(COMPRESSION_SAVINGS_TOTAL);
    }

    /**
     * @param value Data Compression Savings metric in GiB
     */
    public void setCompressionSavingsTotal(Double value) {
        setValue(COMPRESSION_SAVINGS_TOTAL, value);
    }

    /**
     * @return Data Compression Savings metric as percentage of total capacity
     */
    public Double getCompressionSavingsPercent() {
        return getValue(COMPRESSION_SAVINGS_PERCENT);
    }

    /**
     * @param value Data Compression Savings metric as percentage of total
     * capacity
     */
    public void setCompressionSavingsPercent(Double value) {
        setValue(COMPRESSION_SAVINGS_PERCENT, value);
    }

    /**
     * @return Data Dedup Savings metric in GiB
     */
    public Double getDedupSavingsTotal() {
        return getValue(DEDUP_SAVINGS_TOTAL);
    }

    /**
     * @param value Data Dedup Savings metric in GiB
     */
    public void setDedupSavingsTotal(Double value) {
        setValue(DEDUP_SAVINGS_TOTAL, value);
    }

    /**
     * @return Dedup Savings metric as percentage of total capacity
     */
    public Double getDedupSavingsPercent() {
        return getValue(DEDUP_SAVINGS_PERCENT);
    }

    /**
     * @param value Data Dedup Savings metric as percentage of total
     * capacity
     */
    public void setDedupSavingsPercent(Double value) {
        setValue(DEDUP_SAVINGS_PERCENT, value);
    }

    /**
     * @return Object count for the Internal Volume
     */
    public Long getObjectCount() {
        return getValue(OBJECT_COUNT);
    }

    /**
     * @param value Object count for the Internal Volume
     */
    public void setObjectCount(Long value) {
        setValue(OBJECT_COUNT, value);
    }

    /**
     * @return AFS physical used
     */
    public Double getAfsPhysicalUsedCount() {
        return getValue(AFS_PHYSICAL_USED_COUNT);
    }

    /**
     * @param value AFS physical used
     */
    public void setAfsPhysicalUsedCount(Double value) {
        setValue(AFS_PHYSICAL_USED_COUNT, value);
    }

    /**
     * @return AFS physical available
     */
    public Double getAfsPhysicalAvailableCount() {
        return getValue(AFS_PHYSICAL_AVAILABLE_COUNT);
    }

    /**
     * @param value AFS physical available
     */
    public void setAfsPhysicalAvailableCount(Double value) {
        setValue(AFS_PHYSICAL_AVAILABLE_COUNT, value);
    }

    /**
     * @return AFS logical used
     */
    public Double getAfsLogicalUsedCount() {
        return getValue(AFS_LOGICAL_USED_COUNT);
    }

    /**
     * @param value AFS logical used
     */
    public void setAfsLogicalUsedCount(Double value) {
        setValue(AFS_LOGICAL_USED_COUNT, value);
    }

    /**
     * Sets a generic timeseries metric in the sample as an extended-counter,
     * in GB, if its name is one of EXTENDED_CATS_MAP.
     *
     * @param cat extended counter CAT name
     * @param tsCapacity time series value capacity
     */
    public void setCapacityAsTimeSeries(String cat, Capacity tsCapacity) {
        // Empty names and null capacities are ignored, and no measurement is touched.
        if (StringUtils.isEmpty(cat) || tsCapacity == null) {
            return;
        }

        // Converted with the GB_1000 unit, although the target measurement's name ends in GIB.
        final Double tsValueGb = (double) tsCapacity.value(Capacity.Unit.GB_1000);
        // Names not in EXTENDED_CATS_MAP are dropped without error. Only objectStoreUsedSpace is
        // mapped.
        if (EXTENDED_CATS_MAP.containsKey(cat)) {
            setValue(EXTENDED_CATS_MAP.get(cat), tsValueGb);
        }
    }

    /**
     * Derives each value only where the sample left it undefined, so reported values are kept.
     * Savings percentages are the exception: they are clipped even when reported.
     */
    @Override
    public void adjust() {
        // This block must stay before the other-IOPS step at the end. The NaN it leaves there
        // makes that step clear other IOPS instead of computing total minus read minus write,
        // which would be zero.
        if (isUndefined(TOTAL_IOPS)) {
            setTotalIops(sum(READ_IOPS, WRITE_IOPS));
            if (getOtherIops() == null) {
                suppressOtherIops(); // total derived from read/write, so no other IOPS
            }
        }
        if (isUndefined(TOTAL_THROUGHPUT)) {
            setTotalThroughput(sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
        }
        if (isUndefined(TOTAL_RESPONSE_TIME)) {
            // Response times are weighted by the matching IOPS. For example, read 2 ms at 100 IOPS
            // and write 6 ms at 300 IOPS give (200 + 1800) / 400 = 5 ms.
            setTotalResponseTime(PerformanceUtils.weightedAverage(getValues(READ_RESPONSE_TIME,
                                                                            WRITE_RESPONSE_TIME),
                                                                  getValues(READ_IOPS, WRITE_IOPS)));
        }

        // Density uses the byte value set through setUsedCapacityBytes or setUsedCapacity. The GiB
        // capacity measurements are not consulted.
        if (isUndefined(READ_IO_DENSITY)) {
            setReadIoDensity(PerformanceUtils.ioDensity(getReadIops(),
                                                        getUsedCapacityBytes()));
        }

        if (isUndefined(WRITE_IO_DENSITY)) {
            setWriteIoDensity(PerformanceUtils.ioDensity(getWriteIops(),
                                                         getUsedCapacityBytes()));
        }

        // Runs after total IOPS may have been derived above, so a derived total also yields a
        // total density.
        if (isUndefined(TOTAL_IO_DENSITY)) {
            setTotalIoDensity(PerformanceUtils.ioDensity(getTotalIops(),
                                                         getUsedCapacityBytes()));
        }

        if (isUndefined(USED_CAPACITY_RATIO)) {
            final Numeric usedCapGb = Numeric.valueOf(getUsedCapacityGib());
            final Numeric totalCapGb = Numeric.valueOf(getTotalCapacityGib());
            // Stored as a percentage, not a fraction. For example, 25 GiB used of 200 GiB total
            // gives 0.125 × 100 = 12.5.
            final Double usedRatio = usedCapGb.ratio(totalCapGb).multiply(100L).toDouble();
            setUsedCapacityRatio(usedRatio);
        }

        if (isUndefined(SNAPSHOT_USED_CAPACITY_RATIO)) {
            final Numeric usedSnapCapGb = Numeric.valueOf(getSnapshotUsedCapacityGib());
            final Numeric totalSnapCapGb = Numeric.valueOf(getSnapshotReservedCapacityGib());
            // Same percentage rule against the snapshot reserve. For example, 30 GiB used of 120
            // GiB reserved gives 25.0.
            final Double usedSnapRatio = usedSnapCapGb.ratio(totalSnapCapGb).multiply(100L).toDouble();
            setSnapshotUsedCapacityRatio(usedSnapRatio);
        }

        // Clip compression/dedup savings percentage values at specified maximum
        if (isDefined(COMPRESSION_SAVINGS_PERCENT)) {
            // Only the upper end is clipped. A reported 100.0 becomes 99.99999, and lower values,
            // including negatives, pass through unchanged.
            setCompressionSavingsPercent(Math.min(MAX_CAPACITY_SAVINGS_PERCENT,
                                                  getCompressionSavingsPercent()));
        }
        if (isDefined(DEDUP_SAVINGS_PERCENT)) {
            setDedupSavingsPercent(Math.min(MAX_CAPACITY_SAVINGS_PERCENT,
                                            getDedupSavingsPercent()));
        }

        // The flag records whether other IOPS was given or at least one subtraction happened. Only
        // the latter case leads to a write below.
        boolean isDefinedOtherIops = false;
        Double otherIops = getOtherIops();

        // A non-null value came from the caller or from suppressOtherIops(), and it is never
        // recomputed here.
        if (otherIops != null) {
            isDefinedOtherIops = true;
            // Explicitly set value
            if (Double.isNaN(otherIops)) {
                // Other IOPS specified as NaN: explicitly remove value
                setOtherIops(null);
            }
        } else if (isDefined(TOTAL_IOPS)) {
            // Compute Other IOPS by subtracting read/write IOPS from total IOPS
            otherIops = getTotalIops();
            if (isDefined(READ_IOPS)) {
                // Each subtraction is floored at zero. Total 500, read 200 and write 250 give 50.
                // With read 300, the write step gives max(0, 200 - 250) = 0.
                otherIops = Math.max(0, otherIops - getReadIops());
                isDefinedOtherIops = true;
            }
            if (isDefined(WRITE_IOPS)) {
                otherIops = Math.max(0, otherIops - getWriteIops());
                isDefinedOtherIops = true;
            }

            // With a total but neither read nor write defined, other IOPS stays unset rather than
            // copying the total.
            if (isDefinedOtherIops) {
                setOtherIops(otherIops);
            }
        }
    }

    @Override
    public void checkIntegrity(List<String> errors) {
        // Adds one generic message however many values fail. The list is appended to, and no
        // exception is thrown.
        if (hasAnyNegative() || hasAnyIllegal()) {
            errors.add("Internal volume sample has illegal value(s)");
        }
    }

}
