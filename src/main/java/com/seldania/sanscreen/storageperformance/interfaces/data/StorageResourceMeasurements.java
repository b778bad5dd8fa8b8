/*
 * Carries response time, throughput and IOPS for a storage resource as entries of the inherited
 * MeasurementsModel, keyed by StoragePerformanceMeasurementType names. Within this class, values
 * are stored only by the nine-argument constructor, since the class declares no setters. They are
 * read back through int getters that cast the double returned by getDoubleValueOrNegativeOne.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

import java.io.Serializable;

/**
 * Storage resource measurements class.
 */
public class StorageResourceMeasurements extends MeasurementsModel implements
        Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * Sets no values itself, and this class has no setters, so an instance built this way gets no
     * entries from code in this class.
     */
    public StorageResourceMeasurements() {

    }

    /**
     * Arguments arrive as response times, then throughputs, then IOPS, each in read, write and
     * total order. The body stores IOPS first and response times last, but each call writes its
     * own key, so this ordering changes nothing.
     */
    public StorageResourceMeasurements(int readResponseTime,
                                       int writeResponseTime, int totalResponseTime, int readThroughput,
                                       int writeThroughput, int totalThroughput, int readIops, int writeIops,
                                       int totalIops) {
        setValue(StoragePerformanceMeasurementType.READ_IOPS.getName(),
                readIops);
        setValue(StoragePerformanceMeasurementType.WRITE_IOPS.getName(),
                writeIops);
        setValue(StoragePerformanceMeasurementType.TOTAL_IOPS.getName(),
                totalIops);

        setValue(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(),
                readThroughput);
        setValue(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(),
                writeThroughput);
        setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(),
                totalThroughput);

        setValue(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME
                        .getName(), totalResponseTime);
        setValue(StoragePerformanceMeasurementType.READ_RESPONSE_TIME
                        .getName(), readResponseTime);
        setValue(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME
                .getName(), writeResponseTime);
    }

    /**
     * Casting to int truncates toward zero, so a stored 4.8 comes back as 4. Every getter below
     * works the same way.
     */
    public int getReadResponseTime() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_RESPONSE_TIME
                .getName());
    }

    public int getWriteResponseTime() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME
                .getName());
    }

    /**
     * Reads the total key "latency.total". getThroughput and getIops likewise read the total keys
     * "throughput.total" and "iops.total".
     */
    public int getResponseTime() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME
                .getName());
    }

    public int getReadThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_THROUGHPUT
                .getName());
    }

    public int getThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT
                .getName());
    }

    public int getWriteThroughput() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_THROUGHPUT
                .getName());
    }

    public int getIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IOPS
                .getName());
    }

    public int getReadIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_IOPS
                .getName());
    }

    public int getWriteIops() {
        return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_IOPS
                .getName());
    }

}
