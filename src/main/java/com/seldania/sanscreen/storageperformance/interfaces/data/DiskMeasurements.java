/*
 * Gives typed access to a disk's performance values, which the base model stores under name keys.
 * Each setter writes a value under the name of a StoragePerformanceMeasurementType. Each getter
 * reads it back through getDoubleValueOrNegativeOne. Throughput and IOPS getters cast that double
 * to int, while utilization getters return it unchanged. The nested enum lists exactly the nine
 * keys these accessors use.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

public class DiskMeasurements extends MeasurementsModel {

    private static final long serialVersionUID = 1L;

    public DiskMeasurements() {
        super();
    }

    /**
     * Fills all nine values through the setters, the same as using the no-argument constructor and
     * then calling each setter. Arguments come as read, write and total for throughput, then for
     * IOPS, then for utilization.
     */
    @Deprecated
    public DiskMeasurements(int readThroughput, int writeThroughput, int totalThroughput, 
            int readIops, int writeIops, int totalIops,
            double readUtilization, double writeUtilization,  double totalUtilization) {
        setReadThroughput(readThroughput);
        setWriteThroughput(writeThroughput);
        setTotalThroughput(totalThroughput);
        setReadIops(readIops);
        setWriteIops(writeIops);
        setTotalIops(totalIops);
        setReadUtilization(readUtilization);
        setWriteUtilization(writeUtilization);
        setTotalUtilization(totalUtilization);
    }

    // **************** accessors ****************

    public int getReadThroughput() {
        // The (int) cast truncates toward zero, so a stored 12.9 reads as 12. Per Java narrowing,
        // a double beyond int range reads as Integer.MAX_VALUE or Integer.MIN_VALUE.
        return (int)getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName());
    }

    public void setReadThroughput(int readThroughput) {
        setValue(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName(), readThroughput);
    }

    public int getWriteThroughput() {
        return (int)getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName());
    }

    public void setWriteThroughput(int writeThroughput) {
        setValue(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName(), writeThroughput);
    }

    public int getReadIops() {
        return (int)getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_IOPS.getName());
    }

    public void setReadIops(int readIops) {
        setValue(StoragePerformanceMeasurementType.READ_IOPS.getName(), readIops);
    }

    public int getWriteIops() {
        return (int)getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_IOPS.getName());
    }

    public void setWriteIops(int writeIops) {
        setValue(StoragePerformanceMeasurementType.WRITE_IOPS.getName(), writeIops);
    }

    public double getReadUtilization() {
        // Utilization is returned as a double with no cast, so a fraction such as 0.35 is kept.
        return (getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_UTILIZATION.getName()));
    }

    public void setReadUtilization(double readUtilization) {
        setValue(StoragePerformanceMeasurementType.READ_UTILIZATION.getName(), readUtilization);
    }

    public double getWriteUtilization() {
        return (getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_UTILIZATION.getName()));
    }

    public void setWriteUtilization(double writeUtilization) {
        setValue(StoragePerformanceMeasurementType.WRITE_UTILIZATION.getName(), writeUtilization);
    }
    public int getTotalIops() {
        return (int)getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IOPS.getName());
    }

    public void setTotalIops(int totalIops) {
        setValue(StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), totalIops);
    }

    public int getTotalThroughput() {
        return (int)getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName());
    }

    public void setTotalThroughput(int totalThroughput) {
        setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), totalThroughput);
    }

    public double getTotalUtilization() {
        return (getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName()));
    }

    public void setTotalUtilization(double totalUtilization) {
        setValue(StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName(), totalUtilization);
    }

    /**
     * Each constant carries the shared key string that the accessors above read and write. getName
     * gives that key for name-based lookups in the model. toString is not overridden here, so
     * printing a constant shows its enum name, such as READ_IOPS, not the key.
     */
    public enum DiskMeasurementType {
        READ_THROUGHPUT(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName()),
        WRITE_THROUGHPUT(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName()),
        TOTAL_THROUGHPUT(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName()),
        READ_IOPS(StoragePerformanceMeasurementType.READ_IOPS.getName()),
        WRITE_IOPS(StoragePerformanceMeasurementType.WRITE_IOPS.getName()),
        TOTAL_IOPS(StoragePerformanceMeasurementType.TOTAL_IOPS.getName()),
        READ_UTILIZATION(StoragePerformanceMeasurementType.READ_UTILIZATION.getName()),
        WRITE_UTILIZATION(StoragePerformanceMeasurementType.WRITE_UTILIZATION.getName()),
        TOTAL_UTILIZATION(StoragePerformanceMeasurementType.TOTAL_UTILIZATION.getName());

        private String name;
        DiskMeasurementType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

}
