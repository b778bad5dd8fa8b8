/*
 * Names the fourteen measurements kept for a datastore or storage pool, each constant storing the
 * key string of the HvPerformanceMeasurementType constant of the same name, so getName() yields
 * the same key the measurement models read and write.
 */
package com.seldania.sanscreen.hvperformance.interfaces.data;

/**
 * Data store/datastore/pool performance measurement types
 * 
 */
public enum DataStoreMeasurementsType {

	/**
	 * IOPS, throughput and latency use the keys without the disk prefix, the same ones
	 * VirtualDiskMeasurements uses, and the list adds the capacity and over-commit keys.
	 */
	READ_IOPS(HvPerformanceMeasurementType.READ_IOPS.getName()),
	WRITE_IOPS(HvPerformanceMeasurementType.WRITE_IOPS.getName()),
	TOTAL_IOPS(HvPerformanceMeasurementType.TOTAL_IOPS.getName()),
	READ_THROUGHPUT(HvPerformanceMeasurementType.READ_THROUGHPUT.getName()),
	WRITE_THROUGHPUT(HvPerformanceMeasurementType.WRITE_THROUGHPUT.getName()),
	TOTAL_THROUGHPUT(HvPerformanceMeasurementType.TOTAL_THROUGHPUT.getName()),
	READ_LATENCY(HvPerformanceMeasurementType.READ_LATENCY.getName()),
	WRITE_LATENCY(HvPerformanceMeasurementType.WRITE_LATENCY.getName()),
	TOTAL_LATENCY(HvPerformanceMeasurementType.TOTAL_LATENCY.getName()),
	USED_CAPACITY(HvPerformanceMeasurementType.USED_CAPACITY.getName()),
	TOTAL_CAPACITY(HvPerformanceMeasurementType.TOTAL_CAPACITY.getName()),
	USED_CAPACITY_RATIO(HvPerformanceMeasurementType.USED_CAPACITY_RATIO.getName()),
	PROVISIONED_CAPACITY(HvPerformanceMeasurementType.PROVISIONED_CAPACITY.getName()),
	OVER_COMMIT_RATIO(HvPerformanceMeasurementType.OVER_COMMIT_RATIO.getName());
	
	private String name;
	
	DataStoreMeasurementsType(String name){
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
}
