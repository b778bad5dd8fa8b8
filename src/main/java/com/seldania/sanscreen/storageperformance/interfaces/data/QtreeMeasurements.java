/*
 * Gives typed access to a qtree's performance values in the name-keyed base model. Only total IOPS
 * has a setter and getter, stored under the shared TOTAL_IOPS key and read back truncated to int.
 * The nested enum lists five keys; quota limits, used capacity and file count are reached only by
 * key name.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

public class QtreeMeasurements extends MeasurementsModel {

    private static final long serialVersionUID = 1L;

    public QtreeMeasurements() {
        super();
    }

    public QtreeMeasurements(int totalIops) {
        setTotalIops(totalIops);
    }

    // **************** accessors ****************

    public int getTotalIops() {
        // The cast drops any fraction, so a stored 250.8 reads as 250.
        return (int)getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IOPS.getName());
    }

    public void setTotalIops(int totalIops) {
        setValue(StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), totalIops);
    }


    /**
     * Each constant carries the shared key string. toString returns that key, not the enum name,
     * so a printed FILE_COUNT shows the key that getName returns.
     */
    public enum QtreeMeasurementType {
        TOTAL_IOPS(StoragePerformanceMeasurementType.TOTAL_IOPS.getName()),
        QUOTA_HARD_LIMIT_CAPACITY(StoragePerformanceMeasurementType.QUOTA_HARD_LIMIT_CAPACITY.getName()),
        QUOTA_SOFT_LIMIT_CAPACITY(StoragePerformanceMeasurementType.QUOTA_SOFT_LIMIT_CAPACITY.getName()),
        USED_CAPACITY(StoragePerformanceMeasurementType.USED_CAPACITY.getName()),
        FILE_COUNT(StoragePerformanceMeasurementType.FILE_COUNT.getName());

        private String name;
        QtreeMeasurementType(String name) {
            this.name = name;
        }


        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
