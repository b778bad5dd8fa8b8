/*
 * Holds one virtual disk's readings: IOPS, throughput and latency for read, write and total, plus
 * total and used capacity and the used-capacity ratio. Each reading is a named double measurement
 * kept in the inherited storage through getValue and setValue, and the typed getters and setters
 * wrap those calls. After the per-direction and capacity values are set, adjust fills in any total
 * or ratio left undefined, so it belongs at the end. checkIntegrity then reports the sample as a
 * whole into an error list the caller supplies, without throwing.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;

import java.util.List;

/**
 * The measurement constants below are static and shared by every instance. They act as keys into
 * each sample's own inherited value storage, so adding a reading means adding a constant plus its
 * accessors.
 */
public class ServerVirtualDiskSample extends ServerSample {

    /**
     * Fixed serialization version; changing it makes samples serialized earlier fail to
     * deserialize.
     */
    private static final long                                       serialVersionUID = 1L;

    /**
     * Must match the element type held in ServerVirtualDiskSampleSet's metadata, which also names
     * VIRTUAL_DISK.
     */
    public static final ElementType                                 ELEMENT_TYPE     = ElementType.VIRTUAL_DISK;

    /**
     * Each rate measurement takes a dotted key and a second name. Read, write and total share a
     * key prefix, and adjust relies on that grouping to build the total from the other two.
     */
    public static final DoubleMeasurement                           READ_IOPS        = new DoubleMeasurement("iops.read",
                                                                                                                     "readIops");
    public static final DoubleMeasurement                           WRITE_IOPS       = new DoubleMeasurement("iops.write",
                                                                                                                     "writeIops");
    public static final DoubleMeasurement                           TOTAL_IOPS       = new DoubleMeasurement("iops.total",
                                                                                                                     "totalIops");
    public static final DoubleMeasurement                           READ_THROUGHPUT  = new DoubleMeasurement("throughput.read",
                                                                                                                     "readThroughput");
    public static final DoubleMeasurement                           WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write",
                                                                                                                     "writeThroughput");
    public static final DoubleMeasurement                           TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total",
                                                                                                                     "totalThroughput");
    public static final DoubleMeasurement                           READ_LATENCY     = new DoubleMeasurement("latency.read",
                                                                                                                     "readLatency");
    public static final DoubleMeasurement                           WRITE_LATENCY    = new DoubleMeasurement("latency.write",
                                                                                                                     "writeLatency");
    public static final DoubleMeasurement                           TOTAL_LATENCY    = new DoubleMeasurement("latency.total",
                                                                                                                     "totalLatency");
    /**
     * Capacity measurements are built from the key alone, unlike the rate measurements above, so
     * they carry no second name.
     */
    public static final DoubleMeasurement                           TOTAL_CAPACITY_GIB = new DoubleMeasurement("capacity.total");
    public static final DoubleMeasurement                           USED_CAPACITY_GIB  = new DoubleMeasurement("capacity.used");
    /**
     * Derived by adjust from the two capacity values when it is not set directly.
     */
    public static final DoubleMeasurement                           USED_CAPACITY_RATIO = new DoubleMeasurement(
                                                                                                                     "capacityRatio.used",
                                                                                                                     "capacityUtilization.usedRatio");

    /**
     * The key identifies the disk within its sample set and is handed unchanged to ServerSample.
     */
    public ServerVirtualDiskSample(String key) {
        super(key);
    }

    /**
     * Accessors are thin wrappers. Code that calls getValue or setValue with the constant reaches
     * the same stored value as these methods.
     */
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

    public Double getReadLatency() {
        return getValue(READ_LATENCY);
    }

    public void setReadLatency(Double readLatency) {
        setValue(READ_LATENCY, readLatency);
    }

    public Double getWriteLatency() {
        return getValue(WRITE_LATENCY);
    }

    public void setWriteLatency(Double writeLatency) {
        setValue(WRITE_LATENCY, writeLatency);
    }

    public Double getTotalLatency() {
        return getValue(TOTAL_LATENCY);
    }

    public void setTotalLatency(Double totalLatency) {
        setValue(TOTAL_LATENCY, totalLatency);
    }

    public Double getTotalCapacityGib() {
        return getValue(TOTAL_CAPACITY_GIB);
    }

    public void setTotalCapacityGib(Double value) {
        setValue(TOTAL_CAPACITY_GIB, value);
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

    /**
     * Fills gaps only: each block runs when its target is undefined, so a total or ratio already
     * set is left as is. Every block reads only the read, write or capacity inputs and never
     * another block's result, so reordering the blocks does not change the outcome.
     */
    @Override
    public void adjust() {
        if (isUndefined(TOTAL_IOPS)) {
            // Builds the total from the read and write IOPS. For example, a sum of 120 read and 80
            // write gives 200.
            setTotalIops(sum(READ_IOPS, WRITE_IOPS));
        }

        if (isUndefined(TOTAL_THROUGHPUT)) {
            // Same rule for throughput: the read and write throughput are summed only when no
            // total was set.
            setTotalThroughput(sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
        }

        if (isUndefined(TOTAL_LATENCY)) {
            // Latency is averaged, not summed. The latency list and the IOPS list are built in the
            // same read-then-write order, so each latency is paired with the IOPS of its own
            // direction; reordering one list alone would weight read latency by write IOPS. With
            // read latency 2 at 100 IOPS and write latency 4 at 300 IOPS, an IOPS-weighted average
            // gives (2 x 100 + 4 x 300) / 400 = 3.5.
            setTotalLatency(PerformanceUtils.weightedAverage(getValues(READ_LATENCY, WRITE_LATENCY),
                    getValues(READ_IOPS, WRITE_IOPS)));
        }

        if (isUndefined(USED_CAPACITY_RATIO)) {
            // Both capacities are wrapped in Numeric so the division runs through Numeric rather
            // than plain double arithmetic. Used is divided by total: for 25 GiB used of 100 GiB
            // total, percentRatio works on 25 over 100 and returns the result in its own scale.
            Numeric totalCapacityGib = Numeric.valueOf(getTotalCapacityGib());
            Numeric usedCapacityGib = Numeric.valueOf(getUsedCapacityGib());
            setUsedCapacityRatio(usedCapacityGib.percentRatio(totalCapacityGib).toDouble());
        }
    }

    /**
     * Adds at most one message, however many values fail, and leaves the list untouched when
     * everything passes. This lets a caller gather errors from many samples into one list.
     */
    @Override
    public void checkIntegrity(List<String> errors) {
        if (hasAnyNegative() || hasAnyIllegal()) {
            errors.add("Virtual disk sample has illegal value(s)");
        }
    }
}
