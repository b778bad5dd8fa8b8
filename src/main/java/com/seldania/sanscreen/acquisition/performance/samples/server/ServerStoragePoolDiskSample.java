/*
 * Holds one storage pool sample for a server as a set of typed measurements, each read and written
 * through the inherited getValue and setValue keyed by the static measurement constants. Capacity
 * values can also be routed in by an external field name through a fixed name-to-measurement
 * table. adjust derives missing totals, utilization and capacity percentages from the measurements
 * already set, and caps the savings percentages, so it must run after the raw values have been
 * stored. checkIntegrity then reports illegal values, using an override of hasAnyNegative that
 * lets the savings measurements be negative.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.google.common.collect.ImmutableMap;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;
import com.seldania.sanscreen.acquisition.schema.ExtendedCounter;
import com.seldania.util.Capacity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ServerStoragePoolDiskSample extends ServerSample {
    private static final long serialVersionUID = 1L;
    /**
     * Same element type that ServerStoragePoolSampleSet puts in its sample metadata.
     */
    public static final ElementType ELEMENT_TYPE = ElementType.STORAGE_POOL_DISK;

    // Utilization fields
    public static final DoubleMeasurement READ_UTILIZATION = new DoubleMeasurement("utilization.read");
    public static final DoubleMeasurement WRITE_UTILIZATION = new DoubleMeasurement("utilization.write");
    /**
     * Filled in adjust, when absent, from the read and write utilizations with the read and write
     * IOPS as their weights; checkIntegrity checks all three utilizations as percent ratios.
     */
    public static final DoubleMeasurement TOTAL_UTILIZATION = new DoubleMeasurement("utilization.total");

    public static final DoubleMeasurement READ_THROUGHPUT = new DoubleMeasurement("throughput.read");
    public static final DoubleMeasurement WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write");
    /**
     * Filled in adjust, when absent, as the sum of read and write throughput.
     */
    public static final DoubleMeasurement TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total");

    public static final DoubleMeasurement READ_IOPS = new DoubleMeasurement("iops.read");
    public static final DoubleMeasurement WRITE_IOPS = new DoubleMeasurement("iops.write");
    /**
     * Filled in adjust, when absent, as the sum of read and write IOPS, e.g. 120 read plus 80
     * write gives 200.
     */
    public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");

    // Upper bound applied to the savings percentages
    public static final Double MAX_CAPACITY_SAVINGS_PERCENT = 99.99999;

    /**
     * The six savings measurements below are exempt from the negativity check in hasAnyNegative;
     * the three percentages are also capped at MAX_CAPACITY_SAVINGS_PERCENT in adjust, while the
     * space totals are not capped.
     */
    @ExtendedCounter
    public static final DoubleMeasurement COMPACTION_SAVINGS_PERCENT = new DoubleMeasurement("compactionSavingsPercent.total", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement COMPACTION_SAVINGS = new DoubleMeasurement("compactionSavingsSpace.total", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement COMPRESSION_SAVINGS_TOTAL = new DoubleMeasurement("compressionSavingsSpace.total", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement COMPRESSION_SAVINGS_PERCENT = new DoubleMeasurement("compressionSavingsPercent.total", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement DEDUP_SAVINGS_TOTAL = new DoubleMeasurement("deduplicationSavingsSpace.total", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement DEDUP_SAVINGS_PERCENT = new DoubleMeasurement("deduplicationSavingsPercent.total", (Double) null);
    /**
     * Long-valued; this class has a setter but no typed getter for it, and it is not exempt from
     * the negativity check.
     */
    @ExtendedCounter
    public static final LongMeasurement FAILED_DISK_COUNT = new LongMeasurement("failed.disks", (Long) null);

    public static final DoubleMeasurement RESERVED_CAPACITY_GIB = new DoubleMeasurement("capacity.reserved");

    /**
     * Shared denominator for both the used capacity percentage and the over-commit percentage
     * computed in adjust.
     */
    public static final DoubleMeasurement TOTAL_CAPACITY_GIB = new DoubleMeasurement("capacity.total");
    public static final DoubleMeasurement USED_CAPACITY_GIB = new DoubleMeasurement("capacity.used");
    public static final DoubleMeasurement DATA_USED_CAPACITY_GIB = new DoubleMeasurement("dataCapacity.used");
    public static final DoubleMeasurement DATA_ALLOCATED_CAPACITY_GIB = new DoubleMeasurement("dataCapacity.total");
    public static final DoubleMeasurement OTHER_USED_CAPACITY_GIB = new DoubleMeasurement("otherCapacity.used");
    public static final DoubleMeasurement OTHER_ALLOCATED_CAPACITY_GIB = new DoubleMeasurement("otherCapacity.total");

    public static final DoubleMeasurement PHYSICAL_DISK_CAPACITY_GIB = new DoubleMeasurement("capacity.raw");
    public static final DoubleMeasurement SOFT_LIMIT_CAPACITY_GIB = new DoubleMeasurement("capacity.softLimit");
    /**
     * When absent, adjust computes it from used and total capacity multiplied by 100, so it is
     * stored on a 0 to 100 scale despite the ratio name.
     */
    public static final DoubleMeasurement USED_CAPACITY_RATIO = new DoubleMeasurement("capacityRatio.used", "capacityUtilization.usedRatio");
    
    public static final DoubleMeasurement SNAPSHOT_USED_CAPACITY_GIB = new DoubleMeasurement("snapshotCapacity.used", "capacity.snapshotUsed");
    public static final DoubleMeasurement SNAPSHOT_RESERVED_CAPACITY_GIB = new DoubleMeasurement("snapshotCapacity.reserved", "capacity.snapshotReserved");

    /**
     * When absent, adjust derives it from snapshot used over snapshot reserved capacity,
     * multiplied by 100.
     */
    public static final DoubleMeasurement SNAPSHOT_USED_CAPACITY_RATIO = new DoubleMeasurement("snapshotCapacityRatio.used", "capacityUtilization.snapshotUsedRatio");

    public static final DoubleMeasurement PROVISIONED_CAPACITY_GIB = new DoubleMeasurement("capacity.provisioned");
    /**
     * When absent, adjust sets provisioned over total capacity times 100, or 0 when provisioned is
     * defined and below total.
     */
    public static final DoubleMeasurement OVER_COMMIT_RATIO = new DoubleMeasurement("capacityRatio.overCommit", "capacityUtilization.overCommitRatio");

    @ExtendedCounter
    public static final DoubleMeasurement OBJECTSTORE_CAPACITY_USED_GIB = new DoubleMeasurement("objectStoreSpace.used", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement OBJECTSTORE_CAPACITY_PHYSICAL_USED_GIB = new DoubleMeasurement("objectStoreSpace.physicalUsed", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement OBJECTSTORE_CAPACITY_REFERENCED_GIB = new DoubleMeasurement("objectStoreSpace.referenced", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement OBJECTSTORE_CAPACITY_SIS_SPACE_SAVED_GIB = new DoubleMeasurement("objectStoreSpace.sisspacesaved", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement OBJECTSTORE_CAPACITY_GIB = new DoubleMeasurement("objectStoreSpace.total", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement OBJECTSTORE_CAPACITY_UNRECLAIMED_GIB = new DoubleMeasurement("objectStoreSpace.unclaimed", (Double) null);
        
    /**
     * Maps external capacity field names to measurements; lookup is exact and case-sensitive, and
     * any name not listed here is ignored by setCapacityAsTimeSeries.
     */
    private static final Map<String, DoubleMeasurement> EXTENDED_CATS_MAP = ImmutableMap.<String, DoubleMeasurement>builder()
        .put("objectStoreUsedSpace", OBJECTSTORE_CAPACITY_USED_GIB)
        .put("objectStorePhysicalUsedSpace", OBJECTSTORE_CAPACITY_PHYSICAL_USED_GIB)
        .put("objectStoreReferencedSpace", OBJECTSTORE_CAPACITY_REFERENCED_GIB)
        .put("objectStoreSisSavedSpace", OBJECTSTORE_CAPACITY_SIS_SPACE_SAVED_GIB)
        .put("objectStoreSpace", OBJECTSTORE_CAPACITY_GIB)
        .put("objectStoreUnreclaimedSpace", OBJECTSTORE_CAPACITY_UNRECLAIMED_GIB)
        .build();

    /**
     * The id goes straight to ServerSample; no measurement is set, so every value starts undefined
     * until a setter or adjust fills it.
     */
    public ServerStoragePoolDiskSample(String id) {
        super(id);
    }

    public Double getReadUtilization() {
        return getValue(READ_UTILIZATION);
    }

    public void setReadUtilization(Double readUtilization) {
        setValue(READ_UTILIZATION, readUtilization);
    }

    public Double getWriteUtilization() {
        return getValue(WRITE_UTILIZATION);
    }

    public void setWriteUtilization(Double writeUtilization) {
        setValue(WRITE_UTILIZATION, writeUtilization);
    }

    public Double getTotalUtilization() {
        return getValue(TOTAL_UTILIZATION);
    }

    public void setTotalUtilization(Double utilization) {
        setValue(TOTAL_UTILIZATION, utilization);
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

    public void setTotalThroughput(Double throughput) {
        setValue(TOTAL_THROUGHPUT, throughput);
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

    public void setTotalIops(Double iops) {
        setValue(TOTAL_IOPS, iops);
    }

    public Double getReservedCapacityGib() {
        return getValue(RESERVED_CAPACITY_GIB);
    }

    public void setReservedCapacityGib(Double value) {
        this.setValue(RESERVED_CAPACITY_GIB, value);
    }

    public Double getTotalCapacityGib() {
        return getValue(TOTAL_CAPACITY_GIB);
    }

    public void setTotalCapacityGib(Double value) {
        this.setValue(TOTAL_CAPACITY_GIB, value);
    }

    public Double getUsedCapacityGib() {
        return getValue(USED_CAPACITY_GIB);
    }

    public void setUsedCapacityGib(Double value) {
        this.setValue(USED_CAPACITY_GIB, value);
    }

    public Double getDataUsedCapacityGib() {
        return getValue(DATA_USED_CAPACITY_GIB);
    }

    public void setDataUsedCapacityGib(Double value) {
        this.setValue(DATA_USED_CAPACITY_GIB, value);
    }

    public Double getDataAllocatedCapacityGib() {
        return getValue(DATA_ALLOCATED_CAPACITY_GIB);
    }

    public void setDataAllocatedCapacityGib(Double value) {
        this.setValue(DATA_ALLOCATED_CAPACITY_GIB, value);
    }

    public Double getOtherUsedCapacityGib() {
        return getValue(OTHER_USED_CAPACITY_GIB);
    }

    public void setOtherUsedCapacityGib(Double value) {
        this.setValue(OTHER_USED_CAPACITY_GIB, value);
    }

    public Double getOtherAllocatedCapacityGib() {
        return getValue(OTHER_ALLOCATED_CAPACITY_GIB);
    }

    public void setOtherAllocatedCapacityGib(Double value) {
        this.setValue(OTHER_ALLOCATED_CAPACITY_GIB, value);
    }

    public Double getPhysicalDiskCapacityGib() {
        return getValue(PHYSICAL_DISK_CAPACITY_GIB);
    }

    public void setPhysicalDiskCapacityGib(Double value) {
        this.setValue(PHYSICAL_DISK_CAPACITY_GIB, value);
    }

    public Double getSoftLimitCapacityGib() {
        return getValue(SOFT_LIMIT_CAPACITY_GIB);
    }

    public void setSoftLimitCapacityGib(Double value) {
        this.setValue(SOFT_LIMIT_CAPACITY_GIB, value);
    }

    public Double getCompactionSavingsPercent() {
        return getValue(COMPACTION_SAVINGS_PERCENT);
    }

    /**
     * Stores the value as given; the cap to MAX_CAPACITY_SAVINGS_PERCENT happens only in adjust,
     * so a value set after adjust keeps anything above the cap.
     */
    public void setCompactionSavingsPercent(Double value) {
        this.setValue(COMPACTION_SAVINGS_PERCENT, value);
    }

    public Double getCompactionSavingsGib() {
        return getValue(COMPACTION_SAVINGS);
    }

    public void setCompactionSavingsGib(Double value) {
        this.setValue(COMPACTION_SAVINGS, value);
    }

    public Double getUsedCapacityRatio() {
        return getValue(USED_CAPACITY_RATIO);
    }

    public void setUsedCapacityRatio(Double value) {
        this.setValue(USED_CAPACITY_RATIO, value);
    }
    public Double getSnapshotUsedCapacityGib() {
        return getValue(SNAPSHOT_USED_CAPACITY_GIB);
    }

    public void setSnapshotUsedCapacityGib(Double value) {
        this.setValue(SNAPSHOT_USED_CAPACITY_GIB, value);
    }

    public Double getSnapshotReservedCapacityGib() {
        return getValue(SNAPSHOT_RESERVED_CAPACITY_GIB);
    }

    public void setSnapshotReservedCapacityGib(Double value) {
        this.setValue(SNAPSHOT_RESERVED_CAPACITY_GIB, value);
    }

    public Double getSnapshotUsedCapacityRatio() {
        return getValue(SNAPSHOT_USED_CAPACITY_RATIO);
    }

    public void setSnapshotUsedCapacityRatio(Double value) {
        this.setValue(SNAPSHOT_USED_CAPACITY_RATIO, value);
    }

    public Double getProvisionedCapacityGib() {
        return getValue(PROVISIONED_CAPACITY_GIB);
    }

    public void setProvisionedCapacityGib(Double value) {
        this.setValue(PROVISIONED_CAPACITY_GIB, value);
    }

    public Double getOverCommitRatio() {
        return getValue(OVER_COMMIT_RATIO);
    }

    public void setOverCommitRatio(Double value) {
        this.setValue(OVER_COMMIT_RATIO, value);
    }

    public Double getCompressionSavingsTotal() {
        return getValue(COMPRESSION_SAVINGS_TOTAL);
    }

    public void setCompressionSavingsTotal(Double value) {
        this.setValue(COMPRESSION_SAVINGS_TOTAL, value);
    }

    public Double getCompressionSavingsPercent() {
        return getValue(COMPRESSION_SAVINGS_PERCENT);
    }

    public void setCompressionSavingsPercent(Double value) {
        this.setValue(COMPRESSION_SAVINGS_PERCENT, value);
    }

    public Double getDedupSavingsTotal() {
        return getValue(DEDUP_SAVINGS_TOTAL);
    }

    public void setDedupSavingsTotal(Double value) {
        this.setValue(DEDUP_SAVINGS_TOTAL, value);
    }

    public Double getDedupSavingsPercent() {
        return getValue(DEDUP_SAVINGS_PERCENT);
    }

    public void setDedupSavingsPercent(Double value) {
        this.setValue(DEDUP_SAVINGS_PERCENT, value);
    }

    public void setFailedDiskCount(Long failedDiskCount) {
        setValue(FAILED_DISK_COUNT, failedDiskCount);
    }

    /**
     * Converts the capacity to the requested unit, widens it to double and stores it under the
     * measurement mapped from fieldName; e.g. "objectStoreSpace" lands in
     * OBJECTSTORE_CAPACITY_GIB, while an empty name, a null value or an unmapped name changes
     * nothing.
     */
    public void setCapacityAsTimeSeries(String fieldName, Capacity value, Capacity.Unit unit) {
        if (StringUtils.isEmpty(fieldName) || value == null) {
            return;
        }

        // The conversion runs before the name lookup, so it happens even for names that are then
        // ignored.
        Double doubleValue = (double) value.value(unit);
        if (EXTENDED_CATS_MAP.containsKey(fieldName)) {
            setValue(EXTENDED_CATS_MAP.get(fieldName), doubleValue);
        }
    }

    /**
     * Only measurements that are still undefined are derived, so values supplied by the source
     * always win. Total IOPS is filled before utilization, but the utilization weights use the
     * read and write IOPS, not the total.
     */
    @Override
    public void adjust() {
        // Fill in the totals when they were not provided
        if (isUndefined(TOTAL_IOPS)) {
            // Read and write are summed only here; an explicitly set total is never checked
            // against them.
            setValue(TOTAL_IOPS, sum(READ_IOPS, WRITE_IOPS));
        }
        if (isUndefined(TOTAL_THROUGHPUT)) {
            setValue(TOTAL_THROUGHPUT, sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
        }
        if (isUndefined(TOTAL_UTILIZATION)) {
            // Both lists are built in read-then-write order, so each utilization lines up with the
            // IOPS of the same direction.
            setTotalUtilization(PerformanceUtils.weightedAveragePercent(
                getValues(READ_UTILIZATION, WRITE_UTILIZATION),
                getValues(READ_IOPS, WRITE_IOPS)
            ));
        }

        // Calculate the capacity ratios when they were not provided
        final Numeric totalCapacityGib = Numeric.valueOf(getTotalCapacityGib());

        // Reuses the total capacity wrapped once above; e.g. 40 GiB used of 160 GiB total gives
        // 25.0.
        if (isUndefined(USED_CAPACITY_RATIO)) {
            Numeric usedCapacityGib = Numeric.valueOf(getUsedCapacityGib());
            setUsedCapacityRatio(usedCapacityGib.ratio(totalCapacityGib).multiply(100L).toDouble());
        }
        if (isUndefined(SNAPSHOT_USED_CAPACITY_RATIO)) {
            // Reserved snapshot space, not pool capacity, is the denominator for this percentage.
            Numeric snapshotUsedCapacityGib = Numeric.valueOf(getSnapshotUsedCapacityGib());
            Numeric snapshotReservedCapacityGib = Numeric.valueOf(getSnapshotReservedCapacityGib());
            setSnapshotUsedCapacityRatio(snapshotUsedCapacityGib.ratio(snapshotReservedCapacityGib).multiply(100L).toDouble());
        }
        // Provisioned capacity is compared with total before any division, so a pool provisioned
        // below its size never gets a percentage under 100.
        if (isUndefined(OVER_COMMIT_RATIO)) {
            Numeric provisionedCapacityGib = Numeric.valueOf(getProvisionedCapacityGib());

            // if provisioned capacity is smaller than pool capacity then over commit ratio should be set to 0
            if (provisionedCapacityGib.isDefined() && provisionedCapacityGib.isDefined() && provisionedCapacityGib.compareTo(totalCapacityGib) < 0) {
                // For example 150 GiB provisioned on a 200 GiB pool gives 0 rather than 75.
                setOverCommitRatio(0d);
            } else {
                // Reached when provisioned is at least total or is undefined; e.g. 300 GiB
                // provisioned on 200 GiB gives 300 / 200 × 100 = 150.0.
                setOverCommitRatio(provisionedCapacityGib.divide(totalCapacityGib).multiply(Numeric.ONE_HUNDRED).toDouble());
            }
        }
        // Cap the savings percentages
        if (isDefined(COMPACTION_SAVINGS_PERCENT)) {
            // The isDefined guard keeps Math.min from unboxing an absent value; e.g. 100.0 becomes
            // 99.99999, while values below the cap, including negative ones, pass unchanged.
            setCompactionSavingsPercent(Math.min(MAX_CAPACITY_SAVINGS_PERCENT, getCompactionSavingsPercent()));
        }
        if (isDefined(COMPRESSION_SAVINGS_PERCENT)) {
            // Same cap as compaction, applied only when the percentage is defined.
            setCompressionSavingsPercent(Math.min(MAX_CAPACITY_SAVINGS_PERCENT, getCompressionSavingsPercent()));
        }
        if (isDefined(DEDUP_SAVINGS_PERCENT)) {
            // Same cap again for deduplication; the matching space totals are left as they are.
            setDedupSavingsPercent(Math.min(MAX_CAPACITY_SAVINGS_PERCENT, getDedupSavingsPercent()));
        }
    }

    /**
     * Appends messages to the caller's list instead of throwing; the two checks are independent,
     * so one sample can add up to two messages.
     */
    @Override
    public void checkIntegrity(List<String> errors) {
        // Check if any values are negative or expected positive values are illegal (e.g. NaN)
        if (hasAnyNegative() || hasAnyIllegal()) {
            // hasAnyNegative dispatches to the override below, so negative savings values do not
            // trigger this message.
            errors.add("Storage pool sample has illegal value(s).");
        }

        // Check if read, write, and/or total utilizations have invalid values
        if (hasAnyInvalidPercentRatio(READ_UTILIZATION, WRITE_UTILIZATION, TOTAL_UTILIZATION)) {
            // Only the three utilization measurements are checked as percent ratios; the capacity
            // percentages derived in adjust are not.
            errors.add("Storage pool has invalid read/write/total utilization value(s).");
        }
    }

    // Savings measurements are allowed to be negative
    @Override
    public boolean hasAnyNegative() {
        // Exactly these six savings measurements may be negative; failed disk count, capacities,
        // ratios and the object store measurements are still checked.
        List<DoubleMeasurement> canBeNegativeMeasurements =
            List.of(COMPACTION_SAVINGS_PERCENT, COMPACTION_SAVINGS, COMPRESSION_SAVINGS_PERCENT,
                COMPRESSION_SAVINGS_TOTAL, DEDUP_SAVINGS_PERCENT, DEDUP_SAVINGS_TOTAL);

        // Keeps every entry of the inherited values map whose key is not in the exempt list,
        // preserving the stored values.
        Map<MeasurementType, Object> expectedPositiveMeasurements =
            values.entrySet().stream()
                .filter(entry -> !canBeNegativeMeasurements.contains(entry.getKey()))
                .collect(Collectors.toMap(x -> x.getKey(), x -> x.getValue()));

        // Delegates to the inherited overload that takes a collection of values, so only the
        // non-exempt values are tested.
        return hasAnyNegative(expectedPositiveMeasurements.values());
    }
}
