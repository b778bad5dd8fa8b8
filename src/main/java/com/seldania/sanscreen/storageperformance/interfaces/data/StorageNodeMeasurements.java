/*
 * Models one storage node's measurements, where each typed getter and setter reads or writes one
 * entry of the inherited MeasurementsModel, keyed by a StoragePerformanceMeasurementType name.
 * Setters pass the value to setValue under that key. Getters fetch it with
 * getDoubleValueOrNegativeOne and cast it to int where the accessor type is int. The nested
 * StorageNodeMeasurementType enum lists the same twelve keys that the accessor pairs use.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

/**
 * Storage node measurements class.
 */
public class StorageNodeMeasurements extends MeasurementsModel {
    /**
     * Sets no values itself; entries come only from later setter calls or from the deprecated
     * constructor.
     */
    public StorageNodeMeasurements() {
    }

    /**
     * Enum of the node keys. Two constants take a name that differs from their source:
     * CACHE_HIT_RATIO carries "cacheHitRatio.total" from TOTAL_CACHE_HIT_RATIO, and UTILIZATION
     * carries "utilization.total" from TOTAL_UTILIZATION.
     */
    public enum StorageNodeMeasurementType {
        READ_RESPONSE_TIME(StoragePerformanceMeasurementType.READ_RESPONSE_TIME
                .getName()), WRITE_RESPONSE_TIME(
                StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName()), TOTAL_RESPONSE_TIME(
                StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName()), READ_THROUGHPUT(
                StoragePerformanceMeasurementType.READ_THROUGHPUT.getName()), WRITE_THROUGHPUT(
                StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName()), TOTAL_THROUGHPUT(
                StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName()), READ_IOPS(
                StoragePerformanceMeasurementType.READ_IOPS.getName()), WRITE_IOPS(
                StoragePerformanceMeasurementType.WRITE_IOPS.getName()), TOTAL_IOPS(
                StoragePerformanceMeasurementType.TOTAL_IOPS.getName()), DISK_READS_REPLACED(
                StoragePerformanceMeasurementType.DISK_READS_REPLACED
                        .getName()), CACHE_HIT_RATIO(
                StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO
                        .getName()), UTILIZATION(
                StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName());

        StorageNodeMeasurementType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the key rather than the constant name, so concatenating or logging
         * DISK_READS_REPLACED yields "diskReadsReplaced.total".
         */
        @Override
        public String toString() {
            return getName();
        }

        private String name;
    }

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompilation as long as
     * the serialized shape stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Deprecated positional constructor whose arguments are bound by position: the tenth is stored
     * as disk reads replaced, the eleventh as cache hit and the twelfth as utilization, even
     * though the body calls those setters in a different order. Each setter writes its own key, so
     * the call order has no effect on the result.
     */
    @Deprecated
    public StorageNodeMeasurements(int readResponseTime, int writeResponseTime,
                                   int totalResponseTime, int readThroughput, int writeThroughput,
                                   int totalThroughput, int readIops, int writeIops, int totalIops,
                                   double percenDiskReadsReplaced, double percentCacheHit,
                                   double percentUtilization) {
        setReadResponseTime(readResponseTime);
        setWriteResponseTime(writeResponseTime);
        setTotalResponseTime(totalResponseTime);
        setReadThroughput(readThroughput);
        setWriteThroughput(writeThroughput);
        setTotalThroughput(totalThroughput);
        setReadIops(readIops);
        setWriteIops(writeIops);
        setTotalIops(totalIops);
        setCacheHitPercent(percentCacheHit);
        setUtilization(percentUtilization);
        setDiskReadsReplaced(percenDiskReadsReplaced);
    }

    /**
     * The stored value is read as a double and the (int) cast truncates toward zero, so a stored
     * 812.7 is returned as 812. Every other int getter in this class follows the same pattern.
     */
    public int getReadThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_THROUGHPUT
                .getName());
    }

    public void setReadThroughput(int readThroughput) {
        setValue(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(),
                readThroughput);
    }

    public int getWriteThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_THROUGHPUT
                .getName());
    }

    public void setWriteThroughput(int writeThroughput) {
        setValue(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(),
                writeThroughput);
    }

    public int getTotalThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT
                .getName());
    }

    public void setTotalThroughput(int totalThroughput) {
        setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(),
                totalThroughput);
    }

    public int getReadIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_IOPS
                .getName());
    }

    public void setReadIops(int readIops) {
        setValue(StoragePerformanceMeasurementType.READ_IOPS.getName(),
                readIops);
    }

    public int getWriteIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_IOPS
                .getName());
    }

    public void setWriteIops(int writeIops) {
        setValue(StoragePerformanceMeasurementType.WRITE_IOPS.getName(),
                writeIops);
    }

    public int getTotalIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IOPS
                .getName());
    }

    public void setTotalIops(int totalIops) {
        setValue(StoragePerformanceMeasurementType.TOTAL_IOPS.getName(),
                totalIops);
    }

    /**
     * Returns the double unchanged, so a fractional hit percentage such as 93.4 survives, unlike
     * in the int getters.
     */
    public double getCacheHitPercent() {
        return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO
                .getName());
    }

    public void setCacheHitPercent(double cacheHitPercent) {
        setValue(StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO
                .getName(), cacheHitPercent);
    }

    /**
     * The setter accepts a double but this getter casts to int, so a value set as 37.5 comes back
     * as 37.
     */
    public int getDiskReadsReplaced() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.DISK_READS_REPLACED
                .getName());
    }

    public void setDiskReadsReplaced(double percentDiskReadsReplaced) {
        setValue(StoragePerformanceMeasurementType.DISK_READS_REPLACED
                .getName(), percentDiskReadsReplaced);
    }

    /**
     * A double getter like getCacheHitPercent, reading the "utilization.total" key.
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
     * Reads the "latency.read" key. Response times are stored under latency names, so the total
     * response time lives under "latency.total".
     */
    public int getReadResponseTime() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_RESPONSE_TIME
                .getName());
    }

    public void setReadResponseTime(int readResponseTime) {
        setValue(StoragePerformanceMeasurementType.READ_RESPONSE_TIME
                .getName(), readResponseTime);
    }

    public int getWriteResponseTime() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME
                .getName());
    }

    public void setWriteResponseTime(int writeResponseTime) {
        setValue(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME
                .getName(), writeResponseTime);
    }

    public int getTotalResponseTime() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME
                .getName());
    }

    public void setTotalResponseTime(int totalResponseTime) {
        setValue(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME
                .getName(), totalResponseTime);
    }

}
