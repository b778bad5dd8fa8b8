/*
 * Maps a set of storage measurement constants onto the string keys already defined by
 * StoragePerformanceMeasurementType, so each constant here carries the same key as its counterpart
 * there. Each constant's constructor reads getName() from the matching shared constant, so the
 * keys are defined in one place and this enum only picks a subset of them.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

public enum StorageMeasurementsType {
    /**
     * Every constant reuses the shared constant of the same name. For example, READ_IOPS takes
     * "iops.read" and STORAGE_POOLS_CAPACITY takes "capacity.storagePools". Because the pairing is
     * by reference, a key changed in the shared enum changes here too.
     */
    READ_RESPONSE_TIME(StoragePerformanceMeasurementType.READ_RESPONSE_TIME
            .getName()), WRITE_RESPONSE_TIME(
            StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName()), TOTAL_RESPONSE_TIME(
            StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName()), READ_THROUGHPUT(
            StoragePerformanceMeasurementType.READ_THROUGHPUT.getName()), WRITE_THROUGHPUT(
            StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName()), TOTAL_THROUGHPUT(
            StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName()), READ_IOPS(
            StoragePerformanceMeasurementType.READ_IOPS.getName()), WRITE_IOPS(
            StoragePerformanceMeasurementType.WRITE_IOPS.getName()), TOTAL_IOPS(
            StoragePerformanceMeasurementType.TOTAL_IOPS.getName()), READ_CACHE_HIT_RATIO(
            StoragePerformanceMeasurementType.READ_CACHE_HIT_RATIO.getName()), WRITE_CACHE_HIT_RATIO(
            StoragePerformanceMeasurementType.WRITE_CACHE_HIT_RATIO.getName()), TOTAL_CACHE_HIT_RATIO(
            StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO.getName()), PARTIAL_BLOCKS_RATIO(
            StoragePerformanceMeasurementType.PARTIAL_BLOCKS_RATIO.getName()), WRITE_PENDING(
            StoragePerformanceMeasurementType.WRITE_PENDING.getName()), TOTAL_CACHE_UTILIZATION(
            StoragePerformanceMeasurementType.TOTAL_CACHE_UTILIZATION.getName()), READ_IO_DENSITY(
            StoragePerformanceMeasurementType.READ_IO_DENSITY.getName()), WRITE_IO_DENSITY(
            StoragePerformanceMeasurementType.WRITE_IO_DENSITY.getName()), TOTAL_IO_DENSITY(
            StoragePerformanceMeasurementType.TOTAL_IO_DENSITY.getName()), RAW_CAPACITY(
            StoragePerformanceMeasurementType.RAW_CAPACITY.getName()), SPARE_RAW_CAPACITY(
            StoragePerformanceMeasurementType.SPARE_RAW_CAPACITY.getName()), FAILED_RAW_CAPACITY(
            StoragePerformanceMeasurementType.FAILED_RAW_CAPACITY.getName()), STORAGE_POOLS_CAPACITY(
            StoragePerformanceMeasurementType.STORAGE_POOLS_CAPACITY.getName());

    /**
     * Constructor that just defines the name of each enumeration element.
     *
     * @param name
     *            name of element
     */
    StorageMeasurementsType(String name) {
        this.name = name;
    }

    /**
     * Returns the shared key string. toString is not overridden, so printing a constant gives its
     * Java name, such as READ_IOPS, rather than "iops.read".
     */
    public String getName() {
        return name;
    }

    private String name;
}
