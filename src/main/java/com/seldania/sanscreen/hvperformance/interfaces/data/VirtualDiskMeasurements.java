/*
 * Stores virtual disk figures in the key-value store inherited from MeasurementsModel, each getter
 * and setter pair addressing one key from HvPerformanceMeasurementType. Unlike the host model it
 * uses the keys without the disk prefix, such as iops.read, the same keys
 * DataStoreMeasurementsType names. The deprecated constructor fills all nine IOPS, throughput and
 * latency keys, and the nested VDiskMeasurementType also names three capacity keys that have no
 * accessor here.
 */
package com.seldania.sanscreen.hvperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

/**
 * Model containing measurements associated with the default
 * {@link HvPerformanceMeasurementType}s implemented for a virtual disk.
 */
public class VirtualDiskMeasurements extends MeasurementsModel {

	/**
	 * Fixed serial version; altering it would stop earlier serialized instances from loading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor - calls
	 * {@link com.seldania.performance.MeasurementsModel#MeasurementsModel()}
	 */
	public VirtualDiskMeasurements() {
		// Starts with no keys set, so each getter reads an absent key through
		// getDoubleValueOrNegativeOne until its setter runs.
		super();
	}

	/**
	 * Constructor which populates the model from performance measurement values
	 * that the caller is expected to have obtained from an external source.
	 * 
	 * @param readIops
	 * @param writeIops
	 * @param totalIops
	 * @param readThroughput
	 * @param writeThroughput
	 * @param totalThroughput
	 * @param readLatency
	 * @param writeLatency
	 * @param totalLatency
	 */
	@Deprecated
	public VirtualDiskMeasurements(int readIops, int writeIops, int totalIops,
			int readThroughput, int writeThroughput, int totalThroughput,
			int readLatency, int writeLatency, int totalLatency) {
		// The parent store is set up first, then each of the nine arguments is written under its
		// own distinct key, so their order has no effect.
		super();
		setReadIops(readIops);
		setWriteIops(writeIops);
		setTotalIops(totalIops);
		setReadThroughput(readThroughput);
		setWriteThroughput(writeThroughput);
		setTotalThroughput(totalThroughput);
		setReadLatency(readLatency);
		setWriteLatency(writeLatency);
		setTotalLatency(totalLatency);
	}

	/**
	 * The int cast truncates the stored double toward zero: 3.9 returns 3 and -3.9 returns -3.
	 */
	public int getReadIops() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.READ_IOPS
				.getName());
	}

	/**
	 * Uses iops.read rather than the host model's diskIops.read, so code reading host disk keys
	 * will not find virtual disk values.
	 */
	public void setReadIops(int readIops) {
		setValue(HvPerformanceMeasurementType.READ_IOPS.getName(), readIops);
	}

	public int getWriteIops() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.WRITE_IOPS
				.getName());
	}

	public void setWriteIops(int writeIops) {
		setValue(HvPerformanceMeasurementType.WRITE_IOPS.getName(), writeIops);
	}

	public int getTotalIops() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.TOTAL_IOPS
				.getName());
	}

	public void setTotalIops(int totalIops) {
		setValue(HvPerformanceMeasurementType.TOTAL_IOPS.getName(), totalIops);
	}

	public int getReadThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.READ_THROUGHPUT
				.getName());
	}

	public void setReadThroughput(int readThroughput) {
		setValue(HvPerformanceMeasurementType.READ_THROUGHPUT.getName(), readThroughput);
	}

	public int getWriteThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.WRITE_THROUGHPUT
				.getName());
	}

	public void setWriteThroughput(int writeThroughput) {
		setValue(HvPerformanceMeasurementType.WRITE_THROUGHPUT.getName(), writeThroughput);
	}

	public int getTotalThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.TOTAL_THROUGHPUT
				.getName());
	}

	public void setTotalThroughput(int totalThroughput) {
		setValue(HvPerformanceMeasurementType.TOTAL_THROUGHPUT.getName(), totalThroughput);
	}

	/**
	 * Latency is read and written as int like the other eight figures, so any fraction in the
	 * stored value is lost on read.
	 */
	public int getReadLatency() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.READ_LATENCY
				.getName());
	}

	public void setReadLatency(int readLatency) {
		setValue(HvPerformanceMeasurementType.READ_LATENCY.getName(), readLatency);
	}

	public int getWriteLatency() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.WRITE_LATENCY
				.getName());
	}

	public void setWriteLatency(int writeLatency) {
		setValue(HvPerformanceMeasurementType.WRITE_LATENCY.getName(), writeLatency);
	}

	public int getTotalLatency() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.TOTAL_LATENCY
				.getName());
	}

	public void setTotalLatency(int totalLatency) {
		setValue(HvPerformanceMeasurementType.TOTAL_LATENCY.getName(), totalLatency);
	}

	/**
	 * Default performance measurement types used with VirtualDiskMeasurements
	 */
	public enum VDiskMeasurementType {

		/**
		 * Constants copy their key strings from HvPerformanceMeasurementType, so both enums
		 * produce identical keys.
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
		/**
		 * This class defines no getter or setter for these three capacity keys, so callers work
		 * with the key strings directly.
		 */
		USED_CAPACITY(HvPerformanceMeasurementType.USED_CAPACITY.getName()),
		TOTAL_CAPACITY(HvPerformanceMeasurementType.TOTAL_CAPACITY.getName()),
		USED_CAPACITY_RATIO(HvPerformanceMeasurementType.USED_CAPACITY_RATIO.getName());

		private final String name;

		private VDiskMeasurementType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns the key, so a constant printed or concatenated shows capacity.used rather than
		 * USED_CAPACITY.
		 */
		@Override
		public String toString() {
			return getName();
		}

	}
}
