/*
 * Defines the shared catalogue of measurement keys, one constant per metric, each holding a dotted
 * string of the form metric.qualifier, such as "throughput.read" or "capacity.spareRaw". The other
 * measurement enums and models in this package take their keys from getName() here, so these
 * strings are the ones used to address values in the measurement records.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.interfaces.data.PerformanceMeasurementType;

import java.io.Serializable;

/**
 * Java serializes enum constants by constant name, not by this key. Renaming a constant therefore
 * breaks reading of previously serialized values, while changing its key string does not.
 */
public enum StoragePerformanceMeasurementType implements
        PerformanceMeasurementType,Serializable {
    /**
     * Constants are grouped by metric (throughput, IOPS, utilization, latency, cache, port,
     * density, capacity), with read, write and total variants where they exist. Response-time
     * constants map to "latency" keys.
     */
    READ_THROUGHPUT("throughput.read"), WRITE_THROUGHPUT("throughput.write"), TOTAL_THROUGHPUT(
            "throughput.total"), READ_IOPS("iops.read"), WRITE_IOPS(
            "iops.write"), TOTAL_IOPS("iops.total"), READ_UTILIZATION(
            "utilization.read"), WRITE_UTILIZATION("utilization.write"), TOTAL_UTILIZATION(
            "utilization.total"), READ_RESPONSE_TIME("latency.read"), WRITE_RESPONSE_TIME(
            "latency.write"), TOTAL_RESPONSE_TIME("latency.total"), READ_CACHE_HIT_RATIO(
            "cacheHitRatio.read"), WRITE_CACHE_HIT_RATIO("cacheHitRatio.write"), TOTAL_CACHE_HIT_RATIO(
            "cacheHitRatio.total"), PARTIAL_BLOCKS_RATIO(
            "partialBlocksRatio.total"), WRITE_PENDING("writePending.total"), DISK_READS_REPLACED(
            "diskReadsReplaced.total"), PORT_UTILIZATION(
            "portUtilization.total"), PORT_ERRORS("portErrors.total"), PORT_TRAFFIC(
            "portTraffic.total"), TOTAL_CACHE_UTILIZATION(
            "cacheUtilization.total"), READ_IO_DENSITY("ioDensity.read"), WRITE_IO_DENSITY(
            "ioDensity.write"), TOTAL_IO_DENSITY("ioDensity.total"), RAW_CAPACITY(
            "capacity.raw"), USED_CAPACITY("capacity.used"), WRITTEN_CAPACITY(
            "capacity.written"), WRITTEN_RATIO("capacityRatio.written"), TOTAL_CAPACITY(
            "capacity.total"), USED_CAPACITY_RATIO("capacityRatio.used"), SNAPSHOT_RESERVED_CAPACITY(
            "snapshotCapacity.reserved"), SNAPSHOT_USED_CAPACITY(
            "snapshotCapacity.used"), SNAPSHOT_USED_RATIO(
            "snapshotCapacityRatio.used"), OVER_COMMIT_RATIO(
            "capacityRatio.overCommit"), RESERVED_CAPACITY(
            "capacity.reserved"), PROVISIONED_CAPACITY("capacity.provisioned"), STORAGE_POOLS_CAPACITY("capacity.storagePools"), QUOTA_HARD_LIMIT_CAPACITY(
            "capacity.quotaHardLimit"), QUOTA_SOFT_LIMIT_CAPACITY(
            "capacity.quotaSoftLimit"), FILE_COUNT("fileCount.total"), SOFT_LIMIT(
            "capacity.softLimit"), SPARE_RAW_CAPACITY("capacity.spareRaw"), FAILED_RAW_CAPACITY("capacity.failedRaw"), TOTAL_DATA_CAPACITY("dataCapacity.total"), USED_DATA_CAPACITY(
            "dataCapacity.used"), TOTAL_OTHER_CAPACITY("otherCapacity.total"), USED_OTHER_CAPACITY(
            "otherCapacity.used"), TOTAL_CLONE_CAPACITY("cloneSavedCapacity.total");

    /**
     * Measurement type name.
     */
    private final String name;

    StoragePerformanceMeasurementType(String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // Returns the dotted key required by the PerformanceMeasurementType interface. The other
        // enums in this package read it in their constructors, so this enum must keep every
        // constant they reference.
        return name;
    }
}
