/*
 * Stores hypervisor host figures in the key-value store inherited from MeasurementsModel, each
 * getter and setter pair addressing one key taken from HvPerformanceMeasurementType. A setter
 * writes under a key and the matching getter reads the same key through
 * getDoubleValueOrNegativeOne, so this class holds no measurement fields of its own. The two
 * deprecated constructors fill the disk, IP, CPU and memory keys, and the longer one also fills
 * the swap keys. The nested HVMeasurementType names the same seventeen keys for callers that refer
 * to measurements by key.
 */
package com.seldania.sanscreen.hvperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

/**
 * Model containing measurements associated with the default
 * {@link HvPerformanceMeasurementType}s implemented for a host (VMM).
 * 
 */
public class HypervisorMeasurements extends MeasurementsModel {

	/**
	 * Fixed serial version; if the model is serialized, changing this value stops instances
	 * written earlier from loading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor - calls
	 * {@link com.seldania.performance.MeasurementsModel#MeasurementsModel()}
	 */
	public HypervisorMeasurements() {
		// Leaves every key unset, so each getter reads an absent key through
		// getDoubleValueOrNegativeOne until its setter has been called.
		super();
	}

	/**
	 * Constructor which populates the model from performance measurement values
	 * that the caller is expected to have obtained from an external source.
	 * 
	 * @param diskReadIops
	 * @param diskWriteIops
	 * @param diskTotalIops
	 * @param diskReadThroughput
	 * @param diskWriteThroughput
	 * @param diskTotalThroughput
	 * @param diskReadLatency
	 * @param diskWriteLatency
	 * @param diskTotalLatency
	 * @param ipReceiveThroughput
	 * @param ipTransmitThroughput
	 * @param ipTotalThroughput
	 * @param cpuUtilization
	 * @param memoryUtilization
	 */
	@Deprecated
	public HypervisorMeasurements(int diskReadIops, int diskWriteIops,
			int diskTotalIops, int diskReadThroughput, int diskWriteThroughput,
			int diskTotalThroughput, int diskReadLatency, int diskWriteLatency,
			int diskTotalLatency, int ipReceiveThroughput,
			int ipTransmitThroughput, int ipTotalThroughput,
			double cpuUtilization, double memoryUtilization) {
		// The parent store is set up first, then each argument is written under its own distinct
		// key, so the order of the setter calls does not change the result.
		super();
		setDiskReadIops(diskReadIops);
		setDiskWriteIops(diskWriteIops);
		setDiskTotalIops(diskTotalIops);
		setDiskReadThroughput(diskReadThroughput);
		setDiskWriteThroughput(diskWriteThroughput);
		setDiskTotalThroughput(diskTotalThroughput);
		setDiskReadLatency(diskReadLatency);
		setDiskWriteLatency(diskWriteLatency);
		setDiskTotalLatency(diskTotalLatency);
		setIpReceiveThroughput(ipReceiveThroughput);
		setIpTransmitThroughput(ipTransmitThroughput);
		setIpTotalThroughput(ipTotalThroughput);
		// CPU and memory utilization arrive as double and are stored without rounding, unlike the
		// twelve int arguments above.
		setCpuUtilization(cpuUtilization);
		setMemoryUtilization(memoryUtilization);
	}

	/**
	 * Constructor which populates the model from performance measurement values
	 * that the caller is expected to have obtained from an external source.
	 * 
	 * @param diskReadIops
	 * @param diskWriteIops
	 * @param diskTotalIops
	 * @param diskReadThroughput
	 * @param diskWriteThroughput
	 * @param diskTotalThroughput
	 * @param diskReadLatency
	 * @param diskWriteLatency
	 * @param diskTotalLatency
	 * @param ipReceiveThroughput
	 * @param ipTransmitThroughput
	 * @param ipTotalThroughput
	 * @param cpuUtilization
	 * @param memoryUtilization
	 * @param swapInRate 
	 * @param swapOutRate 
	 * @param swapTotalRate 
	 */
	@Deprecated
	public HypervisorMeasurements(int diskReadIops, int diskWriteIops,
			int diskTotalIops, int diskReadThroughput, int diskWriteThroughput,
			int diskTotalThroughput, int diskReadLatency, int diskWriteLatency,
			int diskTotalLatency, int ipReceiveThroughput,
			int ipTransmitThroughput, int ipTotalThroughput,
			double cpuUtilization, double memoryUtilization, 
			double swapInRate, double swapOutRate, double swapTotalRate) {
		// Java requires the chained call to come first, so the fourteen shared values are stored
		// by the shorter constructor before the three swap values are added here.
		this(diskReadIops, diskWriteIops, diskTotalIops, diskReadThroughput,
				diskWriteThroughput, diskTotalThroughput, diskReadLatency,
				diskWriteLatency, diskTotalLatency, ipReceiveThroughput,
				ipTransmitThroughput, ipTotalThroughput, cpuUtilization,
				memoryUtilization);
		setSwapInRate(swapInRate);
		setSwapOutRate(swapOutRate);
		setSwapTotalRate(swapTotalRate);
	}

	/**
	 * Reads the double stored under diskIops.read and narrows it with an int cast, which truncates
	 * toward zero: a stored 12.7 returns 12 and -0.5 returns 0, while values beyond the int range
	 * clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
	 */
	public int getDiskReadIops() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_READ_IOPS
				.getName());
	}

	/**
	 * Writes under the same key the getter reads, so a whole number set here reads back unchanged.
	 */
	public void setDiskReadIops(int value) {
		setValue(HvPerformanceMeasurementType.DISK_READ_IOPS.getName(), value);
	}

	public int getDiskWriteIops() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_WRITE_IOPS
				.getName());
	}

	public void setDiskWriteIops(int value) {
		setValue(HvPerformanceMeasurementType.DISK_WRITE_IOPS.getName(), value);
	}

	public int getDiskTotalIops() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_TOTAL_IOPS
				.getName());
	}

	public void setDiskTotalIops(int value) {
		setValue(HvPerformanceMeasurementType.DISK_TOTAL_IOPS.getName(), value);
	}

	public int getDiskReadThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_READ_THROUGHPUT
				.getName());
	}

	public void setDiskReadThroughput(int value) {
		setValue(HvPerformanceMeasurementType.DISK_READ_THROUGHPUT.getName(),
				value);
	}

	public int getDiskWriteThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_WRITE_THROUGHPUT
				.getName());
	}

	public void setDiskWriteThroughput(int value) {
		setValue(HvPerformanceMeasurementType.DISK_WRITE_THROUGHPUT.getName(),
				value);
	}

	public int getDiskTotalThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_TOTAL_THROUGHPUT
				.getName());
	}

	public void setDiskTotalThroughput(int value) {
		setValue(HvPerformanceMeasurementType.DISK_TOTAL_THROUGHPUT.getName(),
				value);
	}

	public int getDiskReadLatency() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_READ_LATENCY
				.getName());
	}

	public void setDiskReadLatency(int value) {
		setValue(HvPerformanceMeasurementType.DISK_READ_LATENCY.getName(),
				value);
	}

	public int getDiskWriteLatency() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_WRITE_LATENCY
				.getName());
	}

	public void setDiskWriteLatency(int value) {
		setValue(HvPerformanceMeasurementType.DISK_WRITE_LATENCY.getName(),
				value);
	}

	public int getDiskTotalLatency() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_TOTAL_LATENCY
				.getName());
	}

	public void setDiskTotalLatency(int value) {
		setValue(HvPerformanceMeasurementType.DISK_TOTAL_LATENCY.getName(),
				value);
	}

	/**
	 * The IP throughput accessors use the ipThroughput keys, whose read and write variants hold
	 * receive and transmit.
	 */
	public int getIpReceiveThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.IP_RECEIVE_THROUGHPUT
				.getName());
	}

	public void setIpReceiveThroughput(int value) {
		setValue(HvPerformanceMeasurementType.IP_RECEIVE_THROUGHPUT.getName(),
				value);
	}

	public int getIpTransmitThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.IP_TRANSMIT_THROUGHPUT
				.getName());
	}

	public void setIpTransmitThroughput(int value) {
		setValue(HvPerformanceMeasurementType.IP_TRANSMIT_THROUGHPUT.getName(),
				value);
	}

	public int getIpTotalThroughput() {
		return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.IP_TOTAL_THROUGHPUT
				.getName());
	}

	public void setIpTotalThroughput(int value) {
		setValue(HvPerformanceMeasurementType.IP_TOTAL_THROUGHPUT.getName(),
				value);
	}

	/**
	 * No cast here, so a fractional utilization such as 37.5 comes back as stored, unlike the int
	 * getters above.
	 */
	public double getCpuUtilization() {
		return getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.CPU_UTILIZATION
				.getName());
	}

	public void setCpuUtilization(double value) {
		setValue(HvPerformanceMeasurementType.CPU_UTILIZATION.getName(), value);
	}

	public double getMemoryUtilization() {
		return getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.MEMORY_UTILIZATION
				.getName());
	}

	public void setMemoryUtilization(double value) {
		setValue(HvPerformanceMeasurementType.MEMORY_UTILIZATION.getName(),
				value);
	}
	
	/**
	 * The swap keys are filled only by the seventeen-argument constructor or these setters; the
	 * fourteen-argument constructor leaves them unset.
	 */
	public double getSwapInRate() {
		return getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.SWAP_IN_RATE
				.getName());
	}

	public void setSwapInRate(double value) {
		setValue(HvPerformanceMeasurementType.SWAP_IN_RATE.getName(), value);
	}
	
	public double getSwapOutRate() {
		return getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.SWAP_OUT_RATE
				.getName());
	}

	public void setSwapOutRate(double value) {
		setValue(HvPerformanceMeasurementType.SWAP_OUT_RATE.getName(), value);
	}
	
	public double getSwapTotalRate() {
		return getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.SWAP_TOTAL_RATE
				.getName());
	}

	public void setSwapTotalRate(double value) {
		setValue(HvPerformanceMeasurementType.SWAP_TOTAL_RATE.getName(), value);
	}
	
	/**
	 * Default performance measurement types used with HypervisorMeasurements
	 * model
	 */
	public enum HVMeasurementType {

		/**
		 * Lists the seventeen keys behind this class's accessors, one per getter and setter pair,
		 * with no capacity keys; each constant copies its string from
		 * HvPerformanceMeasurementType, so both enums yield identical keys.
		 */
		DISK_READ_IOPS(HvPerformanceMeasurementType.DISK_READ_IOPS.getName()),
		DISK_WRITE_IOPS(HvPerformanceMeasurementType.DISK_WRITE_IOPS.getName()),
		DISK_TOTAL_IOPS(HvPerformanceMeasurementType.DISK_TOTAL_IOPS.getName()),
		DISK_READ_THROUGHPUT(HvPerformanceMeasurementType.DISK_READ_THROUGHPUT.getName()),
		DISK_WRITE_THROUGHPUT(HvPerformanceMeasurementType.DISK_WRITE_THROUGHPUT.getName()),
		DISK_TOTAL_THROUGHPUT(HvPerformanceMeasurementType.DISK_TOTAL_THROUGHPUT.getName()),
		DISK_READ_LATENCY(HvPerformanceMeasurementType.DISK_READ_LATENCY.getName()),
		DISK_WRITE_LATENCY(HvPerformanceMeasurementType.DISK_WRITE_LATENCY.getName()),
		DISK_TOTAL_LATENCY(HvPerformanceMeasurementType.DISK_TOTAL_LATENCY.getName()),
		IP_RECEIVE_THROUGHPUT(HvPerformanceMeasurementType.IP_RECEIVE_THROUGHPUT.getName()),
		IP_TRANSMIT_THROUGHPUT(HvPerformanceMeasurementType.IP_TRANSMIT_THROUGHPUT.getName()),
		IP_TOTAL_THROUGHPUT(HvPerformanceMeasurementType.IP_TOTAL_THROUGHPUT.getName()),
		CPU_UTILIZATION(HvPerformanceMeasurementType.CPU_UTILIZATION.getName()),
		MEMORY_UTILIZATION(HvPerformanceMeasurementType.MEMORY_UTILIZATION.getName()),
		SWAP_IN_RATE(HvPerformanceMeasurementType.SWAP_IN_RATE.getName()),
		SWAP_OUT_RATE(HvPerformanceMeasurementType.SWAP_OUT_RATE.getName()),
		/**
		 * The comma before the semicolon is permitted by Java and adds no constant.
		 */
		SWAP_TOTAL_RATE(HvPerformanceMeasurementType.SWAP_TOTAL_RATE.getName()),;

		private String name;

		HVMeasurementType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
		
		/**
		 * Returns the key rather than the constant name, so concatenating or printing
		 * DISK_READ_IOPS gives diskIops.read.
		 */
		@Override
		public String toString() {
			return getName();
		}

	}
}
