/*
 * Holds performance and capacity measurements for a storage virtual machine as named values in the
 * inherited MeasurementsModel store, with typed getters and setters for response time, throughput,
 * IOPS, IO density and capacity. Each accessor turns its metric into a key string with
 * StoragePerformanceMeasurementType.getName(). It then calls the inherited setValue or
 * getDoubleValueOrNegativeOne with that key, so a metric's reads and writes use the same key. The
 * nested enum lists the fourteen metrics this class exposes, and each carries that same key
 * string. No call order is needed, since any setter may run before or after any getter.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

/**
 * Declares no measurement fields of its own; every value lives in the inherited store, addressed
 * by key string.
 */
public class StorageVirtualMachineMeasurements extends MeasurementsModel {
	
	/**
	 * Explicit serial version, which Java serialization checks when reading a stream back into
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Maps each exposed metric to the key string of the matching StoragePerformanceMeasurementType
	 * constant, so a name taken from here reaches the same stored value as the accessors below.
	 */
	public static enum StorageVirtualMachineMeasurementType {

		READ_RESPONSE_TIME(StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName()),
		WRITE_RESPONSE_TIME(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName()),
		TOTAL_RESPONSE_TIME(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName()),
		READ_THROUGHPUT(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName()),
		WRITE_THROUGHPUT(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName()),
		TOTAL_THROUGHPUT(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName()),
		READ_IOPS(StoragePerformanceMeasurementType.READ_IOPS.getName()),
		WRITE_IOPS(StoragePerformanceMeasurementType.WRITE_IOPS.getName()),
		TOTAL_IOPS(StoragePerformanceMeasurementType.TOTAL_IOPS.getName()),
		READ_IO_DENSITY(StoragePerformanceMeasurementType.READ_IO_DENSITY.getName()),
		WRITE_IO_DENSITY(StoragePerformanceMeasurementType.WRITE_IO_DENSITY.getName()),
		TOTAL_IO_DENSITY(StoragePerformanceMeasurementType.TOTAL_IO_DENSITY.getName()),
		USED_CAPACITY(StoragePerformanceMeasurementType.USED_CAPACITY.getName()),
		TOTAL_CAPACITY(StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName());
		
		/**
		 * Key string copied from StoragePerformanceMeasurementType during class initialization,
		 * set once by the constructor.
		 */
		private String name;
		
		StorageVirtualMachineMeasurementType(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}

		/**
		 * Returns the key string instead of the constant name, so logging or concatenating a
		 * constant yields the stored key.
		 */
		@Override
		public String toString() {
			return getName();
		}

	}
	/**
	 * Adds nothing to the store; values arrive through the setters afterwards.
	 */
	public StorageVirtualMachineMeasurements() {
		
	}
	
	/**
	 * Stores all fourteen metrics in one call by running each setter in turn, passing ints to the
	 * int setters and doubles to the double setters, with no checks or adjustments.
	 */
	@Deprecated
	public StorageVirtualMachineMeasurements(
			int readResponseTime,
			int writeResponseTime,
			int totalResponseTime,
			int readThroughput,
			int writeThroughput,
			int totalThroughput,
			int readIOPs,
			int writeIOPs,
			int totalIOPs,
			double readIODensity,
			double writeIODensity,
			double totalIODensity,
			double usedCapacity,
			double totalCapacity
	) {
		setReadResponseTime(readResponseTime);
		setWriteResponseTime(writeResponseTime);
		setTotalResponseTime(totalResponseTime);
		setReadThroughput(readThroughput);
		setWriteThroughput(writeThroughput);
		setTotalThroughput(totalThroughput);
		setReadIops(readIOPs);
		setWriteIops(writeIOPs);
		setTotalIops(totalIOPs);
		setReadIoDensity(readIODensity);
		setWriteIoDensity(writeIODensity);
		setTotalIoDensity(totalIODensity);
		setUsedCapacity(usedCapacity);
		setTotalCapacity(totalCapacity);
	}
	
	
	/**
	 * Reads the stored value as a double and casts it to int, which truncates toward zero: a
	 * stored 12.7 comes back as 12 and -3.9 as -3.
	 */
	public int getReadResponseTime() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName());
	}

	/**
	 * Writes under the same key the getter above reads, so the two meet in the inherited store.
	 */
	public void setReadResponseTime(int readResponseTime) {
		setValue(StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName(), readResponseTime);
	}

	public int getWriteResponseTime() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName());
	}

	public void setWriteResponseTime(int writeResponseTime) {
		setValue(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName(), writeResponseTime);
	}

	public int getTotalResponseTime() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName());
	}

	public void setTotalResponseTime(int totalResponseTime) {
		setValue(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName(), totalResponseTime);
	}
	
	/**
	 * Throughput, like response time and IOPS, is exposed as int, so any fractional part held
	 * under this key is dropped on read.
	 */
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

	public int getTotalThroughput() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName());
	}

	public void setTotalThroughput(int totalThroughput) {
		setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), totalThroughput);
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

	public int getTotalIops() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IOPS.getName());
	}

	public void setTotalIops(int totalIops) {
		setValue(StoragePerformanceMeasurementType.TOTAL_IOPS.getName(), totalIops);
	}
	
	/**
	 * IO density is returned as a double with no cast, keeping the fractions that the int getters
	 * above drop.
	 */
	public double getReadIoDensity() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_IO_DENSITY.getName());
	}

	public void setReadIoDensity(double readIops) {
		setValue(StoragePerformanceMeasurementType.READ_IO_DENSITY.getName(), readIops);
	}

	public double getWriteIoDensity() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_IO_DENSITY.getName());
	}

	public void setWriteIoDensity(double writeIops) {
		setValue(StoragePerformanceMeasurementType.WRITE_IO_DENSITY.getName(), writeIops);
	}

	public double getTotalIoDensity() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IO_DENSITY.getName());
	}

	public void setTotalIoDensity(double totalIops) {
		setValue(StoragePerformanceMeasurementType.TOTAL_IO_DENSITY.getName(), totalIops);
	}
	
	
	/**
	 * Capacity values stay doubles in both directions and are read straight from the store without
	 * truncation.
	 */
	public double getUsedCapacity() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.USED_CAPACITY.getName());
	}
	
	public void setUsedCapacity(double usedCapacity) {
		setValue(StoragePerformanceMeasurementType.USED_CAPACITY.getName(), usedCapacity);

	}
	
	public double getTotalCapacity() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName());
	}
	
	/**
	 * Last of the fourteen getter and setter pairs, one for each constant in the nested enum.
	 */
	public void setTotalCapacity(double totalCapacity) {
		setValue(StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName(), totalCapacity);

	}
	
}
