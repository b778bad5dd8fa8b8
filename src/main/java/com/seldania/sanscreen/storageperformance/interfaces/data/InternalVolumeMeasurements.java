/*
 * Gives typed access to an internal volume's performance values, which the base model stores under
 * the name keys of StoragePerformanceMeasurementType. The int setters store response time,
 * throughput, IOPS and write-pending values. The int getters read them back through
 * getDoubleValueOrNegativeOne and truncate the result to int. The three IO density values have no
 * setter and are written only by the full constructor, through the added setValue overload that
 * takes the enum. The nested enum lists 25 keys. Many of them, such as the capacities, ratios and
 * densities, have no typed accessor here and are reached only by key name.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

public class InternalVolumeMeasurements extends MeasurementsModel {

    private static final long serialVersionUID = 1L;

    /**
     * Leaves every measurement unset, so values can be filled one setter at a time.
     */
    public InternalVolumeMeasurements() {
    }

    /**
     * Arguments come as read, write and total for response time, then for throughput, then for
     * IOPS, then write pending, then the read, write and total IO densities as doubles. The
     * densities go through the enum-typed setValue, since this class has no density setters.
     */
    public InternalVolumeMeasurements(int readResponseTime, int writeResponseTime, int totalResponseTime,
            int readThroughput, int writeThroughput, int totalThroughput, int readIops, int writeIops, int totalIops,
            int writePending, double readIoDensity, double writeIoDensity, double totalIoDensity) {
        setReadResponseTime(readResponseTime);
        setWriteResponseTime(writeResponseTime);
        setTotalResponseTime(totalResponseTime);
        setReadThroughput(readThroughput);
        setWriteThroughput(writeThroughput);
        setTotalThroughput(totalThroughput);
        setReadIops(readIops);
        setWriteIops(writeIops);
        setTotalIops(totalIops);
        setWritePending(writePending);
        setValue(StoragePerformanceMeasurementType.READ_IO_DENSITY, readIoDensity);
        setValue(StoragePerformanceMeasurementType.WRITE_IO_DENSITY, writeIoDensity);
        setValue(StoragePerformanceMeasurementType.TOTAL_IO_DENSITY, totalIoDensity);
    }

    /**
     * Turns the enum into its key name and delegates to the name-keyed setValue of the base class,
     * returning whatever that returns. A call with an enum argument picks this overload; a call
     * with a String key goes straight to the base method.
     */
    public Object setValue(StoragePerformanceMeasurementType type, Object value) {
        return setValue(type.getName(), value);
    }

    public int getTotalResponseTime() {
        // Like every int getter in this class, the cast truncates toward zero: a stored response
        // time of 4.7 reads as 4.
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName());
    }

    public void setTotalResponseTime(int totalResponseTime) {
        setValue(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName(), totalResponseTime);
    }

    public int getReadResponseTime() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName());
    }

    public void setReadResponseTime(int readResponseTime) {
        setValue(StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName(), readResponseTime);
    }

    public int getWriteResponseTime() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName());
    }

    public void setWriteResponseTime(int writeResponseTime) {
        setValue(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName(),
                writeResponseTime);
    }

    public int getReadThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName());
    }

    public void setReadThroughput(int readThroughput) {
        setValue(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(), readThroughput);
    }

    public int getWriteThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName());
    }

    public void setWriteThroughput(int writeThroughput) {
        setValue(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(), writeThroughput);
    }

    public int getReadIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_IOPS.getName());
    }

    public void setReadIops(int readIops) {
        setValue(StoragePerformanceMeasurementType.READ_IOPS.getName(), readIops);
    }

    public int getWriteIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_IOPS.getName());
    }

    public void setWriteIops(int writeIops) {
        setValue(StoragePerformanceMeasurementType.WRITE_IOPS.getName(), writeIops);
    }

    /**
     * Write pending is stored from an int but read back through the double lookup, so the cast
     * only changes values written as doubles under this key by name.
     */
    public int getWritePending() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_PENDING.getName());
    }

    public void setWritePending(int writePending) {
        setValue(StoragePerformanceMeasurementType.WRITE_PENDING.getName(), writePending);
    }

    public int getTotalIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IOPS.getName());
    }

    public void setTotalIops(int totalIops) {
        setValue(StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), totalIops);
    }

    public int getTotalThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName());
    }

    public void setTotalThroughput(int totalThroughput) {
        setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), totalThroughput);
    }

    /**
     * Each constant carries the shared key string, so code can reach values in the model that have
     * no typed accessor, for example USED_CAPACITY_RATIO or TOTAL_CLONE_CAPACITY, by passing
     * getName() to the name-keyed methods.
     */
    public enum InternalVolumeMeasurementType {
        READ_THROUGHPUT(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName()),
        WRITE_THROUGHPUT(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName()),
        TOTAL_THROUGHPUT(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName()),
        READ_RESPONSE_TIME(StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName()),
        WRITE_RESPONSE_TIME(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName()),
        TOTAL_RESPONSE_TIME(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName()),
        READ_IOPS(StoragePerformanceMeasurementType.READ_IOPS.getName()),
        WRITE_IOPS(StoragePerformanceMeasurementType.WRITE_IOPS.getName()),
        TOTAL_IOPS(StoragePerformanceMeasurementType.TOTAL_IOPS.getName()),
        WRITE_PENDING(StoragePerformanceMeasurementType.WRITE_PENDING.getName()),
        READ_IO_DENSITY(StoragePerformanceMeasurementType.READ_IO_DENSITY.getName()),
        WRITE_IO_DENSITY(StoragePerformanceMeasurementType.WRITE_IO_DENSITY.getName()),
        TOTAL_IO_DENSITY(StoragePerformanceMeasurementType.TOTAL_IO_DENSITY.getName()),
        USED_CAPACITY(StoragePerformanceMeasurementType.USED_CAPACITY.getName()),
        TOTAL_CAPACITY(StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName()),
        USED_CAPACITY_RATIO(StoragePerformanceMeasurementType.USED_CAPACITY_RATIO.getName()),
        SNAPSHOT_RESERVED_CAPACITY(StoragePerformanceMeasurementType.SNAPSHOT_RESERVED_CAPACITY.getName()),
        SNAPSHOT_USED_CAPACITY(StoragePerformanceMeasurementType.SNAPSHOT_USED_CAPACITY.getName()),
        SNAPSHOT_USED_RATIO(StoragePerformanceMeasurementType.SNAPSHOT_USED_RATIO.getName()),
        OVER_COMMIT_RATIO(StoragePerformanceMeasurementType.OVER_COMMIT_RATIO.getName()),

        TOTAL_DATA_CAPACITY(StoragePerformanceMeasurementType.TOTAL_DATA_CAPACITY.getName()),
        USED_DATA_CAPACITY(StoragePerformanceMeasurementType.USED_DATA_CAPACITY.getName()),
        TOTAL_OTHER_CAPACITY(StoragePerformanceMeasurementType.TOTAL_OTHER_CAPACITY.getName()),
        USED_OTHER_CAPACITY(StoragePerformanceMeasurementType.USED_OTHER_CAPACITY.getName()),
        TOTAL_CLONE_CAPACITY(StoragePerformanceMeasurementType.TOTAL_CLONE_CAPACITY.getName());

        private String name;

        InternalVolumeMeasurementType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the key rather than the enum name, so string concatenation or logging of a
         * constant shows the stored key.
         */
        @Override
        public String toString() {
            return getName();
        }
    }

}
