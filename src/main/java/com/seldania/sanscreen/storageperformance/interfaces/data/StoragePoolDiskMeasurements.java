/*
 * Holds disk or pool statistics as entries of the inherited MeasurementsModel, keyed by
 * StoragePerformanceMeasurementType names. Typed double accessors cover utilization, throughput
 * and IOPS, each in read, write and total form. Setters store through setValue and getters read
 * through getDoubleValueOrNegativeOne without any cast. The nested enum lists a wider set of keys,
 * including capacity, snapshot and ratio keys for which this class declares no accessors.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

/**
 * Model object representing the disk device statistics information.
 */
public class StoragePoolDiskMeasurements extends MeasurementsModel {
    /**
     * Enum naming the keys a pool or disk record may carry. The unqualified constants UTILIZATION,
     * THROUGHPUT and IOPS map to the total keys; for example, IOPS carries "iops.total".
     */
    public enum StoragePoolDiskMeasurementsType {
        UTILIZATION(
                StoragePerformanceMeasurementType.TOTAL_UTILIZATION
                        .getName()), READ_UTILIZATION(
                StoragePerformanceMeasurementType.READ_UTILIZATION
                        .getName()), WRITE_UTILIZATION(
                StoragePerformanceMeasurementType.WRITE_UTILIZATION
                        .getName()), THROUGHPUT(
                StoragePerformanceMeasurementType.TOTAL_THROUGHPUT
                        .getName()), READ_THROUGHPUT(
                StoragePerformanceMeasurementType.READ_THROUGHPUT
                        .getName()), WRITE_THROUGHPUT(
                StoragePerformanceMeasurementType.WRITE_THROUGHPUT
                        .getName()), IOPS(
                StoragePerformanceMeasurementType.TOTAL_IOPS.getName()), READ_IOPS(
                StoragePerformanceMeasurementType.READ_IOPS.getName()), WRITE_IOPS(
                StoragePerformanceMeasurementType.WRITE_IOPS.getName()), USED_CAPACITY(
                StoragePerformanceMeasurementType.USED_CAPACITY.getName()), TOTAL_CAPACITY(
                StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName()), USED_CAPACITY_RATIO(
                StoragePerformanceMeasurementType.USED_CAPACITY_RATIO
                        .getName()), SNAPSHOT_RESERVED_CAPACITY(
                StoragePerformanceMeasurementType.SNAPSHOT_RESERVED_CAPACITY
                        .getName()), SNAPSHOT_USED_CAPACITY(
                StoragePerformanceMeasurementType.SNAPSHOT_USED_CAPACITY
                        .getName()), SNAPSHOT_USED_RATIO(
                StoragePerformanceMeasurementType.SNAPSHOT_USED_RATIO
                        .getName()), OVER_COMMIT_RATIO(
                StoragePerformanceMeasurementType.OVER_COMMIT_RATIO.getName()), RESERVED_CAPACITY(
                StoragePerformanceMeasurementType.RESERVED_CAPACITY.getName()), PROVISIONED_CAPACITY(
                StoragePerformanceMeasurementType.PROVISIONED_CAPACITY
                        .getName()),

        /**
         * The data, other-capacity, raw-capacity and soft-limit keys continue the same list.
         * RAW_CAPACITY gives "capacity.raw" and SOFT_LIMIT gives "capacity.softLimit".
         */
        TOTAL_DATA_CAPACITY(
                StoragePerformanceMeasurementType.TOTAL_DATA_CAPACITY.getName()), USED_DATA_CAPACITY(
                StoragePerformanceMeasurementType.USED_DATA_CAPACITY.getName()), TOTAL_OTHER_CAPACITY(
                StoragePerformanceMeasurementType.TOTAL_OTHER_CAPACITY
                        .getName()), USED_OTHER_CAPACITY(
                StoragePerformanceMeasurementType.USED_OTHER_CAPACITY
                        .getName()), RAW_CAPACITY(
                StoragePerformanceMeasurementType.RAW_CAPACITY.getName()), SOFT_LIMIT(
                StoragePerformanceMeasurementType.SOFT_LIMIT.getName());

        StoragePoolDiskMeasurementsType(String name) {
            this.name = name;
        }

        /**
         * Unlike StorageNodeMeasurementType, this enum does not override toString, so printing a
         * constant gives its Java name, such as USED_CAPACITY, rather than "capacity.used".
         */
        public String getName() {
            return name;
        }

        private String name;
    }

    /**
     * Fixed at 1L, so serialized instances stay readable after recompilation while the class shape
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sets no values itself; entries are stored afterwards through the setters.
     */
    public StoragePoolDiskMeasurements() {
    }

    /**
     * Deprecated positional constructor taking read, write and total values for utilization, then
     * for throughput, then for IOPS, so the ninth argument is total IOPS. It calls setValue
     * directly with the same keys the setters use, so the result matches calling the nine setters.
     * Each key is distinct, so the order of the calls does not matter.
     */
    @Deprecated
    public StoragePoolDiskMeasurements(double readUtilization,
                                       double writeUtilization, double utilization,
                                       double readThroughput, double writeThroughput,
                                       double throughput, double readIops, double writeIops,
                                       double iops) {
        setValue(StoragePerformanceMeasurementType.READ_UTILIZATION.getName(),
                readUtilization);
        setValue(StoragePerformanceMeasurementType.WRITE_UTILIZATION.getName(),
                writeUtilization);
        setValue(StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName(),
                utilization);
        setValue(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(),
                readThroughput);
        setValue(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(),
                writeThroughput);
        setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(),
                throughput);
        setValue(StoragePerformanceMeasurementType.READ_IOPS.getName(),
                readIops);
        setValue(StoragePerformanceMeasurementType.WRITE_IOPS.getName(),
                writeIops);
        setValue(StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), iops);
    }

    /**
     * Every getter here returns the stored double as is, so fractional values such as a read
     * utilization of 42.5 are kept, unlike in the int getters of the node and resource classes.
     */
    public double getReadUtilization() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_UTILIZATION
                .getName());
    }

    public void setReadUtilization(double readUtilization) {
        setValue(StoragePerformanceMeasurementType.READ_UTILIZATION.getName(),
                readUtilization);
    }

    public double getWriteUtilization() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_UTILIZATION
                .getName());
    }

    public void setWriteUtilization(double writeUtilization) {
        setValue(StoragePerformanceMeasurementType.WRITE_UTILIZATION.getName(),
                writeUtilization);
    }

    /**
     * getUtilization, getThroughput and getIops read the total keys "utilization.total",
     * "throughput.total" and "iops.total", which pair with the unqualified enum constants.
     */
    public double getUtilization() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_UTILIZATION
                .getName());
    }

    public void setUtilization(double utilization) {
        setValue(StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName(),
                utilization);
    }

    /**
     * Throughput is kept as a double here, whereas the node class truncates it to int.
     */
    public double getReadThroughput() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_THROUGHPUT
                .getName());
    }

    public void setReadThroughput(double readThroughput) {
        setValue(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(),
                readThroughput);
    }

    public double getWriteThroughput() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_THROUGHPUT
                .getName());
    }

    public void setWriteThroughput(double writeThroughput) {
        setValue(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(),
                writeThroughput);
    }

    public double getThroughput() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT
                .getName());
    }

    /**
     * Writes "throughput.total", the key named by the THROUGHPUT enum constant and filled by the
     * deprecated constructor's sixth argument.
     */
    public void setThroughput(double throughput) {
        setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(),
                throughput);
    }

    public double getReadIops() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_IOPS
                .getName());
    }

    public void setReadIops(double readIops) {
        setValue(StoragePerformanceMeasurementType.READ_IOPS.getName(), readIops);
    }

    public double getWriteIops() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_IOPS
                .getName());
    }

    public void setWriteIops(double writeIops) {
        setValue(StoragePerformanceMeasurementType.WRITE_IOPS.getName(),
                writeIops);
    }

    public double getIops() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IOPS
                .getName());
    }

    /**
     * Stores under "iops.total", the same key the deprecated constructor fills from its last
     * argument.
     */
    public void setIops(double iops) {
        setValue(StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), iops);
    }

}
