/*
 * Holds volume performance and capacity measurements as named values in the inherited
 * MeasurementsModel store, keyed by the name strings of StoragePerformanceMeasurementType. An
 * overload of setValue accepts that type directly and forwards its name. Every setter and the bulk
 * constructor go through this overload. The getters pass the same name to the inherited
 * getDoubleValueOrNegativeOne and cast to int for response times, throughput, IOPS and write
 * pending. The deprecated bulk constructor first zeroes positive response times and ratios when
 * read and write IOPS and throughput are all zero, then stores seventeen values. The nested enum
 * lists twenty-three metric key names.
 */
package com.seldania.sanscreen.storageperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

public class VolumeMeasurements extends MeasurementsModel {
	
	/**
	 * Explicit serial version, which Java serialization checks when reading a stream back into
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Maps twenty-three metric constants to their key strings. The enum keeps the default
	 * toString, so printing a constant gives its constant name, such as READ_IOPS, and getName is
	 * needed to get the key.
	 */
	public static enum VolumeMeasurementType {

		READ_THROUGHPUT(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName()),
		WRITE_THROUGHPUT(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName()),
		TOTAL_THROUGHPUT(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName()),

		READ_RESPONSE_TIME(StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName()),
		WRITE_RESPONSE_TIME(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName()),
		TOTAL_RESPONSE_TIME(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName()),

		READ_IOPS(StoragePerformanceMeasurementType.READ_IOPS.getName()),
		WRITE_IOPS(StoragePerformanceMeasurementType.WRITE_IOPS.getName()),
		TOTAL_IOPS(StoragePerformanceMeasurementType.TOTAL_IOPS.getName()),

		READ_CACHE_HIT_RATIO(StoragePerformanceMeasurementType.READ_CACHE_HIT_RATIO.getName()),
		WRITE_CACHE_HIT_RATIO(StoragePerformanceMeasurementType.WRITE_CACHE_HIT_RATIO.getName()),
		TOTAL_CACHE_HIT_RATIO(StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO.getName()),
		PARTIAL_BLOCKS_RATIO(StoragePerformanceMeasurementType.PARTIAL_BLOCKS_RATIO.getName()),
		WRITE_PENDING(StoragePerformanceMeasurementType.WRITE_PENDING.getName()),
		
		READ_IO_DENSITY(StoragePerformanceMeasurementType.READ_IO_DENSITY.getName()),
		WRITE_IO_DENSITY(StoragePerformanceMeasurementType.WRITE_IO_DENSITY.getName()),
		TOTAL_IO_DENSITY(StoragePerformanceMeasurementType.TOTAL_IO_DENSITY.getName()),
		
		RAW_CAPACITY(StoragePerformanceMeasurementType.RAW_CAPACITY.getName()),
		USED_CAPACITY(StoragePerformanceMeasurementType.USED_CAPACITY.getName()),
		TOTAL_CAPACITY(StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName()),
		WRITTEN_CAPACITY(StoragePerformanceMeasurementType.WRITTEN_CAPACITY.getName()),
		USED_CAPACITY_RATIO(StoragePerformanceMeasurementType.USED_CAPACITY_RATIO.getName()),
		WRITTEN_RATIO(StoragePerformanceMeasurementType.WRITTEN_RATIO.getName()),
		/**
		 * The trailing semicolon ends the constant list, so new constants can be added above it,
		 * each followed by a comma.
		 */
		;
		
		private String name;
		
		VolumeMeasurementType(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}
	
	public VolumeMeasurements() {
		
	}
	
	/**
	 * Builds a volume sample from seventeen raw values. No capacity metric is among them, so
	 * capacity has to be set afterwards, for example with setTotalCapacity.
	 */
	@Deprecated
	public VolumeMeasurements(
			int readResponseTime, int writeResponseTime, int totalResponseTime,
			int readThroughput, int writeThroughput, int totalThroughput,
			int readIOPs, int writeIOPs, int totalIOPs,
			double readCacheHitRatio, double writeCacheHitRatio, double totalCacheHitRatio, double partialBlocksRatio, int writePending,
			double readIoDensity, double writeIoDensity, double totalIoDensity
			) {
		
		// If read IOPS, write IOPS, read throughput and write throughput are all zero, positive
		// response times, cache hit ratios and the partial blocks ratio are forced to 0. For
		// example, with all four at 0, readResponseTime=7 is stored as 0, while
		// readResponseTime=-1 stays -1. A single nonzero input such as writeIOPs=3 skips the whole
		// block, and totalIOPs, totalThroughput and writePending are neither checked nor changed.
		if (allZeroValues(readIOPs, writeIOPs, readThroughput, writeThroughput)) {
			readResponseTime = toZeroValue(readResponseTime);
			writeResponseTime = toZeroValue(writeResponseTime);
			totalResponseTime = toZeroValue(totalResponseTime);
			readCacheHitRatio = toZeroValue(readCacheHitRatio);
			writeCacheHitRatio = toZeroValue(writeCacheHitRatio);
			totalCacheHitRatio = toZeroValue(totalCacheHitRatio);
			partialBlocksRatio = toZeroValue(partialBlocksRatio);
		}
		
		// Storing runs after the adjustment, so the adjusted locals, not the raw arguments, reach
		// the model.
		setValue(StoragePerformanceMeasurementType.READ_RESPONSE_TIME, readResponseTime);
		setValue(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME, writeResponseTime);
		setValue(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME, totalResponseTime);
		setValue(StoragePerformanceMeasurementType.READ_THROUGHPUT, readThroughput);
		setValue(StoragePerformanceMeasurementType.WRITE_THROUGHPUT, writeThroughput);
		setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT, totalThroughput);
		setValue(StoragePerformanceMeasurementType.READ_IOPS, readIOPs);
		setValue(StoragePerformanceMeasurementType.WRITE_IOPS, writeIOPs);
		setValue(StoragePerformanceMeasurementType.TOTAL_IOPS, totalIOPs);
		setValue(StoragePerformanceMeasurementType.READ_CACHE_HIT_RATIO, readCacheHitRatio);
		setValue(StoragePerformanceMeasurementType.WRITE_CACHE_HIT_RATIO, writeCacheHitRatio);
		setValue(StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO, totalCacheHitRatio);
		setValue(StoragePerformanceMeasurementType.WRITE_PENDING, writePending);
		setValue(StoragePerformanceMeasurementType.PARTIAL_BLOCKS_RATIO, partialBlocksRatio);
		setValue(StoragePerformanceMeasurementType.READ_IO_DENSITY, readIoDensity);
		setValue(StoragePerformanceMeasurementType.WRITE_IO_DENSITY, writeIoDensity);
		setValue(StoragePerformanceMeasurementType.TOTAL_IO_DENSITY, totalIoDensity);
	}
	
	
	/**
	 * Returns false at the first nonzero value and true otherwise, including for an empty argument
	 * list. Negative values count as nonzero, so -1 for any of the four inputs skips the zeroing.
	 */
	private static boolean allZeroValues(int... values) {
		for (int value : values) {
			if (value != 0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Clamps only positive values to 0, passing zero and negatives through: 15 becomes 0, 0 stays
	 * 0 and -1 stays -1. The double overload below does the same, and overload resolution picks it
	 * for the ratio arguments.
	 */
	private static int toZeroValue(int value) {
		return value > 0 ? 0 : value;
	}
	
	private static double toZeroValue(double value) {
		return value > 0 ? 0 : value;
	}
	
	/**
	 * Forwards the type's name to the inherited string-keyed setValue and returns its result, so
	 * every write in this class lands on the same keys the getters read.
	 */
	public Object setValue(StoragePerformanceMeasurementType measurementType, Object value) {
		return setValue(measurementType.getName(), value);
	}
	

	/**
	 * Casts the stored double to int, truncating toward zero, so 4.6 reads back as 4; the response
	 * time, throughput, IOPS and write pending getters below all do this.
	 */
	public int getReadResponseTime() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_RESPONSE_TIME.getName());
	}

	public int getWriteResponseTime() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME.getName());
	}

	public int getReadThroughput() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_THROUGHPUT.getName());
	}

	public int getWriteThroughput() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_THROUGHPUT.getName());
	}

	public int getReadIops() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_IOPS.getName());
	}

	public int getWriteIops() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_IOPS.getName());
	}

	public int getTotalResponseTime() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME.getName());
	}

	/**
	 * Cache hit ratios and the partial blocks ratio are returned as doubles, so their fractions
	 * survive the read.
	 */
	public double getTotalCacheHitRatio() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO.getName());
	}

	public double getReadCacheHitRatio() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.READ_CACHE_HIT_RATIO.getName());
	}

	public double getWriteCacheHitRatio() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_CACHE_HIT_RATIO.getName());
	}

	public int getWritePending() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.WRITE_PENDING.getName());
	}

	public double getPartialBlocksRatio() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.PARTIAL_BLOCKS_RATIO.getName());
	}
	
	
	/**
	 * Takes Object and passes it through untyped, so the caller decides what is stored; the
	 * matching getter then reads it through getDoubleValueOrNegativeOne.
	 */
	public void setReadResponseTime(Object readResponseTime) {
		setValue(StoragePerformanceMeasurementType.READ_RESPONSE_TIME, readResponseTime);
	}

	public void setWriteResponseTime(Object writeResponseTime) {
		setValue(StoragePerformanceMeasurementType.WRITE_RESPONSE_TIME, writeResponseTime);
	}

	public void setTotalResponseTime(Object totalResponseTime) {
		setValue(StoragePerformanceMeasurementType.TOTAL_RESPONSE_TIME, totalResponseTime);
	}
	
	public void setReadThroughput(Object readThroughput) {
		setValue(StoragePerformanceMeasurementType.READ_THROUGHPUT, readThroughput);
	}

	public void setWriteThroughput(Object writeThroughput) {
		setValue(StoragePerformanceMeasurementType.WRITE_THROUGHPUT, writeThroughput);
	}
	
	/**
	 * Pairs with getReadIops through the READ_IOPS key.
	 */
	public void setReadIOPs(Object readIOPs) {
		setValue(StoragePerformanceMeasurementType.READ_IOPS, readIOPs);
	}

	public void setWriteIOPs(Object writeIOPs) {
		setValue(StoragePerformanceMeasurementType.WRITE_IOPS, writeIOPs);
	}

	

	public void setReadCacheHitRatio(Object readCacheHitRatio) {
		setValue(StoragePerformanceMeasurementType.READ_CACHE_HIT_RATIO, readCacheHitRatio);
	}

	public void setWriteCacheHitRatio(Object writeCacheHitRatio) {
		setValue(StoragePerformanceMeasurementType.WRITE_CACHE_HIT_RATIO, writeCacheHitRatio);
	}

	public void setTotalCacheHitRatio(Object totalCacheHitRatio) {
		setValue(StoragePerformanceMeasurementType.TOTAL_CACHE_HIT_RATIO, totalCacheHitRatio);
	}

	public void setPartialBlocksRatio(Object partialBlocksRatio) {
		setValue(StoragePerformanceMeasurementType.PARTIAL_BLOCKS_RATIO, partialBlocksRatio);
	}

	/**
	 * Write pending is stored as given but read back through getWritePending as an int, so a
	 * stored 2.5 returns 2.
	 */
	public void setWritePending(Object writePending) {
		setValue(StoragePerformanceMeasurementType.WRITE_PENDING, writePending);
	}

	public int getTotalIops() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_IOPS.getName());
	}

	/**
	 * Takes int rather than Object, unlike most setters here; total IOPS is also not consulted by
	 * the zeroing check in the constructor.
	 */
	public void setTotalIops(int totalIops) {
		setValue(StoragePerformanceMeasurementType.TOTAL_IOPS, totalIops);
	}

	public int getTotalThroughput() {
		return (int) getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT.getName());
	}

	/**
	 * Like total IOPS, total throughput takes an int and plays no part in the constructor's
	 * zeroing check.
	 */
	public void setTotalThroughput(int totalThroughput) {
		setValue(StoragePerformanceMeasurementType.TOTAL_THROUGHPUT, totalThroughput);
	}

	/**
	 * The only capacity setter here, and the only way to store capacity, since the bulk
	 * constructor takes none.
	 */
	public void setTotalCapacity(double totalCapacity) {
		setValue(StoragePerformanceMeasurementType.TOTAL_CAPACITY, totalCapacity);
	}
	
	/**
	 * Returns total capacity as a double without truncation, read under the same key that
	 * setTotalCapacity writes.
	 */
	public double getTotalCapacity() {
		return getDoubleValueOrNegativeOne(StoragePerformanceMeasurementType.TOTAL_CAPACITY.getName());
	}
}
