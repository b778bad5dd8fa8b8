/*
 * Defines the measurements a q-tree sample carries as static keys: IOPS, used capacity, hard and
 * soft quota limits, and file count. Typed getters and setters read and write these values through
 * the ServerSample base under those keys. `adjust` derives nothing. `checkIntegrity` adds a single
 * error when any value is negative or illegal.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;

import java.util.List;

public class ServerQtreeSample extends ServerSample {

    private static final long serialVersionUID = 1L;

    public static final ElementType ELEMENT_TYPE = ElementType.QTREE;

    public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");
    public static final DoubleMeasurement USED_CAPACITY_GIB = new DoubleMeasurement("capacity.used");
    public static final DoubleMeasurement QUOTA_HARD_CAPACITY_LIMIT = new DoubleMeasurement("capacity.quotaHardLimit");
    public static final DoubleMeasurement QUOTA_SOFT_CAPACITY_LIMIT = new DoubleMeasurement("capacity.quotaSoftLimit");
    /**
     * Unlike the other q-tree measurements, the file count is held as a Long, so its accessors
     * take and return Long.
     */
    public static final LongMeasurement QUOTA_FILE_COUNT = new LongMeasurement("fileCount.total", "fileCount");

    public ServerQtreeSample(String key) {
        super(key);
    }

    /**
     * No totals are derived from parts here, so values stay exactly as set.
     */
    @Override
    public void adjust() {

    }

    @Override
    public void checkIntegrity(List<String> errors) {
        if (hasAnyNegative() || hasAnyIllegal()) {
            // One message is added to the caller's list however many values fail.
            errors.add("Q-tree sample has illegal value(s)");
        }
    }

    public Double getTotalIops() {
        return getValue(TOTAL_IOPS);
    }

    public void setTotalIops(Double totalIops) {
        setValue(TOTAL_IOPS, totalIops);
    }

    public Double getUsedCapacityGib() {
        return getValue(USED_CAPACITY_GIB);
    }

    public void setUsedCapacityGib(Double value) {
        setValue(USED_CAPACITY_GIB, value);
    }

    /**
     * Returns the hard quota limit written by `setQuotaHardCapacityLimit`.
     */
    public Double getQuotaHardCapacityList() {
        return getValue(QUOTA_HARD_CAPACITY_LIMIT);
    }

    public void setQuotaHardCapacityLimit(Double value) {
        setValue(QUOTA_HARD_CAPACITY_LIMIT, value);
    }

    public Double getQuotaSoftCapacityLimit() {
        return getValue(QUOTA_SOFT_CAPACITY_LIMIT);
    }

    public void setQuotaSoftCapacityLimit(Double value) {
        setValue(QUOTA_SOFT_CAPACITY_LIMIT, value);
    }

    /**
     * Reads the same Long value that `setFileCount` stores under `QUOTA_FILE_COUNT`.
     */
    public Long getFileCount() {
        return getValue(QUOTA_FILE_COUNT);
    }

    public void setFileCount(Long value) {
        setValue(QUOTA_FILE_COUNT, value);
    }

}
