package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;

import java.util.List;

/**
 * Performance samples for a server's hypervisor element.
 *
 */
public class ServerHypervisorSample extends ServerSample {

	/**
	 * Kept fixed so serialized samples stay compatible; change it only when the serialized fields
	 * change.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The element type associated with ServerHypervisorSampleSet instances.
	 */
	public static final ElementType ELEMENT_TYPE = ElementType.HYPERVISOR;

	/** A double measurement of the read input/output operations per second of the hypervisor. */
	public static final DoubleMeasurement DISK_READ_IOPS = 
			new DoubleMeasurement("diskIops.read", "diskReadIops");
	
	/** A double measurement of the write input/output operations per second of the hypervisor.	 */
	public static final DoubleMeasurement DISK_WRITE_IOPS = 
			new DoubleMeasurement("diskIops.write", "diskWriteIops");

	/** A double measurement of the total input/output operations per second of the hypervisor. */
	public static final DoubleMeasurement DISK_TOTAL_IOPS = 
			new DoubleMeasurement("diskIops.total", "diskTotalIops");

	/** A double measurement of the read throughput (in megabytes) per second of the hypervisor. */
	public static final DoubleMeasurement DISK_READ_THROUGHPUT =
			new DoubleMeasurement("diskThroughput.read", "diskReadThroughput");

	/** A double measurement of the write throughput (in megabytes) per second of the hypervisor. */
	public static final DoubleMeasurement DISK_WRITE_THROUGHPUT = 
			new DoubleMeasurement("diskThroughput.write", "diskWriteThroughput");

	/** A double measurement of the total throughput (in megabytes) per second of the hypervisor. */
	public static final DoubleMeasurement DISK_TOTAL_THROUGHPUT = 
			new DoubleMeasurement("diskThroughput.total", "diskTotalThroughput");

	/** A double measurement of the read latency of the hypervisor. */
	public static final DoubleMeasurement DISK_READ_LATENCY = 
			new DoubleMeasurement("diskLatency.read", "diskReadLatency");

	/** A double measurement of the write latency of the hypervisor. */
	public static final DoubleMeasurement DISK_WRITE_LATENCY =
			new DoubleMeasurement("diskLatency.write", "diskWriteLatency");

	/** A double measurement of the total latency of the hypervisor. */
	public static final DoubleMeasurement DISK_TOTAL_LATENCY = 
			new DoubleMeasurement("diskLatency.total", "diskTotalLatency");

	/** A double measurement of the receive throughput in megabytes per second of the hypervisor. */
	public static final DoubleMeasurement IP_RECEIVE_THROUGHPUT = 
			new DoubleMeasurement("ipThroughput.read", "ipReceiveThroughput");
	
	/** A double measurement of the transmit throughput in megabytes per second of the hypervisor. */
	public static final DoubleMeasurement IP_TRANSMIT_THROUGHPUT = 
			new DoubleMeasurement("ipThroughput.write", "ipTransmitThroughput");

	/** A double measurement of the total throughput in megabytes per second of the hypervisor. */
	public static final DoubleMeasurement IP_TOTAL_THROUGHPUT = 
			new DoubleMeasurement("ipThroughput.total", "ipTotalThroughput");

	/** A double measurement of the CPU utilization (percentage) of the hypervisor. */
	public static final DoubleMeasurement CPU_UTILIZATION = 
			new DoubleMeasurement("cpuUtilization.total", "cpuUtilization");

	/** A double measurement of the memory utilization (percentage) of the hypervisor. */
	public static final DoubleMeasurement MEMORY_UTILIZATION =
			new DoubleMeasurement("memoryUtilization.total", "memoryUtilization");
	
	/** A double measurement of the memory swap rate into the hypervisor. */
	public static final DoubleMeasurement SWAP_IN_RATE = 
			new DoubleMeasurement("swapRate.inRate");
	
	/** A double measurement of the memory swap rate out of the hypervisor. */
	public static final DoubleMeasurement SWAP_OUT_RATE = 
			new DoubleMeasurement("swapRate.outRate");
	
	/** A double measurement of the total memory swap rate of the hypervisor. */
	public static final DoubleMeasurement SWAP_TOTAL_RATE = 
			new DoubleMeasurement("swapRate.totalRate");


	/**
	 * Construct a new server hypervisor sample instance with the given key.
	 *
	 * @param key
	 * 		The key
	 */
	public ServerHypervisorSample(String key) {
		super(key);
	}

	/**
	 * @return {@link #DISK_READ_IOPS}
	 */
	public Double getDiskReadIops() {
		return getValue(DISK_READ_IOPS);
	}

	/**
	 * @param value
	 * 		{@link #DISK_READ_IOPS}
	 */
	public void setDiskReadIops(Double value) {
		setValue(DISK_READ_IOPS, value);
	}

	/**
	 * @return {@link #DISK_WRITE_IOPS}
	 */
	public Double getDiskWriteIops() {
		return getValue(DISK_WRITE_IOPS);
	}

	/**
	 * @param value
	 * 		{@link #DISK_WRITE_IOPS}
	 */
	public void setDiskWriteIops(Double value) {
		setValue(DISK_WRITE_IOPS, value);
	}

	/**
	 * @return {@link #DISK_TOTAL_IOPS}
	 */
	public Double getDiskTotalIops() {
		return getValue(DISK_TOTAL_IOPS);
	}

	/**
	 * @param value
	 * 		{@link #DISK_TOTAL_IOPS}
	 */
	public void setDiskTotalIops(Double value) {
		setValue(DISK_TOTAL_IOPS, value);
	}

	/**
	 * @return {@link #DISK_READ_THROUGHPUT}
	 */
	public Double getDiskReadThroughput() {
		return getValue(DISK_READ_THROUGHPUT);
	}

	/**
	 * @param value
	 * 		{@link #DISK_READ_THROUGHPUT}
	 */
	public void setDiskReadThroughput(Double value) {
		setValue(DISK_READ_THROUGHPUT, value);
	}

	/**
	 * @return {@link #DISK_WRITE_THROUGHPUT}
	 */
	public Double getDiskWriteThroughput() {
		return getValue(DISK_WRITE_THROUGHPUT);
	}

	/**
	 * @param value
	 * 		{@link #DISK_WRITE_THROUGHPUT}
	 */
	public void setDiskWriteThroughput(Double value) {
		setValue(DISK_WRITE_THROUGHPUT, value);
	}

	/**
	 * @return {@link #DISK_TOTAL_THROUGHPUT}
	 */
	public Double getDiskTotalThroughput() {
		return getValue(DISK_TOTAL_THROUGHPUT);
	}

	/**
	 * @param value
	 * 		{@link #DISK_TOTAL_THROUGHPUT}
	 */
	public void setDiskTotalThroughput(Double value) {
		setValue(DISK_TOTAL_THROUGHPUT, value);
	}

	/**
	 * @return {@link #DISK_READ_LATENCY}
	 */
	public Double getDiskReadLatency() {
		return getValue(DISK_READ_LATENCY);
	}

	/**
	 * @param value
	 * 		{@link #DISK_READ_LATENCY}
	 */
	public void setDiskReadLatency(Double value) {
		setValue(DISK_READ_LATENCY, value);
	}

	/**
	 * @return {@link #DISK_WRITE_LATENCY}
	 */
	public Double getDiskWriteLatency() {
		return getValue(DISK_WRITE_LATENCY);
	}

	/**
	 * @param value
	 * 		{@link #DISK_WRITE_LATENCY}
	 */
	public void setDiskWriteLatency(Double value) {
		setValue(DISK_WRITE_LATENCY, value);
	}
	
	/**
	 * @return {@link #DISK_TOTAL_LATENCY}
	 */
	public Double getDiskTotalLatency() {
		return getValue(DISK_TOTAL_LATENCY);
	}

	/**
	 * @param value
	 * 		{@link #DISK_TOTAL_LATENCY}
	 */
	public void setDiskTotalLatency(Double value) {
		setValue(DISK_TOTAL_LATENCY, value);
	}

	/**
	 * @return {@link #IP_RECEIVE_THROUGHPUT}
	 */
	public Double getIpReceiveThroughput() {
		return getValue(IP_RECEIVE_THROUGHPUT);
	}

	/**
	 * @param value
	 * 		{@link #IP_RECEIVE_THROUGHPUT}
	 */
	public void setIpReceiveThroughput(Double value) {
		setValue(IP_RECEIVE_THROUGHPUT, value);
	}

	/**
	 * @return {@link #IP_TRANSMIT_THROUGHPUT}
	 */
	public Double getIpTransmitThroughput() {
		return getValue(IP_TRANSMIT_THROUGHPUT);
	}

	/**
	 * @param value
	 * 		{@link #IP_TRANSMIT_THROUGHPUT}
	 */
	public void setIpTransmitThroughput(Double value) {
		setValue(IP_TRANSMIT_THROUGHPUT, value);
	}

	/**
	 * @return {@link #IP_TOTAL_THROUGHPUT}
	 */
	public Double getIpTotalThroughput() {
		return getValue(IP_TOTAL_THROUGHPUT);
	}

	/**
	 * @param value
	 * 		{@link #IP_TOTAL_THROUGHPUT}
	 */
	public void setIpTotalThroughput(Double value) {
		setValue(IP_TOTAL_THROUGHPUT, value);
	}

	/**
	 * @return {@link #CPU_UTILIZATION}
	 */
	public Double getCpuUtilization() {
		return getValue(CPU_UTILIZATION);
	}

	/**
	 * @param value
	 * 		{@link #CPU_UTILIZATION}
	 */
	public void setCpuUtilization(Double value) {
		setValue(CPU_UTILIZATION, value);
	}

	/**
	 * @return {@link #MEMORY_UTILIZATION}
	 */
	public Double getMemoryUtilization() {
		return getValue(MEMORY_UTILIZATION);
	}

	/**
	 * @param value
	 * 		{@link #MEMORY_UTILIZATION}
	 */
	public void setMemoryUtilization(Double value) {
		setValue(MEMORY_UTILIZATION, value);
	}
	
	/**
	 * @return {@link #SWAP_IN_RATE}
	 */
	public Double getSwapInRate() {
		return getValue(SWAP_IN_RATE);
	}

	/**
	 * @param value
	 * 		{@link #SWAP_IN_RATE}
	 */
	public void setSwapInRate(Double value) {
		setValue(SWAP_IN_RATE, value);
	}
	
	/**
	 * @return {@link #SWAP_OUT_RATE}
	 */
	public Double getSwapOutRate() {
		return getValue(SWAP_OUT_RATE);
	}

	/**
	 * @param value
	 * 		{@link #SWAP_OUT_RATE}
	 */
	public void setSwapOutRate(Double value) {
		setValue(SWAP_OUT_RATE, value);
	}

	/**
	 * @return {@link #SWAP_TOTAL_RATE}
	 */
	public Double getSwapTotalRate() {
		return getValue(SWAP_TOTAL_RATE);
	}

	/**
	 * @param value
	 * 		{@link #SWAP_TOTAL_RATE}
	 */
	public void setSwapTotalRate(Double value) {
		setValue(SWAP_TOTAL_RATE, value);
	}
	
	/**
	 * Fills each hypervisor total from its parts only when the source left it undefined, so
	 * reported totals are kept as given and never recomputed.
	 */
	@Override
	public void adjust() {
		if (isUndefined(DISK_TOTAL_IOPS)) {
			// Disk total IOPS is read IOPS plus write IOPS.
			setDiskTotalIops(sum(DISK_READ_IOPS, DISK_WRITE_IOPS));
		}

		if (isUndefined(DISK_TOTAL_THROUGHPUT)) {
			// Disk total throughput is read throughput plus write throughput.
			setDiskTotalThroughput(sum(DISK_READ_THROUGHPUT, DISK_WRITE_THROUGHPUT));
		}

		if (isUndefined(DISK_TOTAL_LATENCY)) {
			// Total disk latency is weighted by IOPS rather than a plain mean, so the side with
			// more operations dominates. For example, 4 ms at 100 read IOPS and 1 ms at 300 write
			// IOPS give (400 + 300) / 400 = 700 / 400 = 1.75 ms.
			setDiskTotalLatency(PerformanceUtils.weightedAverage(
					getValues(DISK_READ_LATENCY, DISK_WRITE_LATENCY), 
					getValues(DISK_READ_IOPS, DISK_WRITE_IOPS)));
		}

		if (isUndefined(IP_TOTAL_THROUGHPUT)) {
			// Receive and transmit throughput add up to the IP total.
			setIpTotalThroughput(sum(IP_RECEIVE_THROUGHPUT, IP_TRANSMIT_THROUGHPUT));
		}
		
		if (isUndefined(SWAP_TOTAL_RATE)) {
			// Swap total rate is the swap-in rate plus the swap-out rate.
			setSwapTotalRate(sum(SWAP_IN_RATE, SWAP_OUT_RATE));
		}
	}

	@Override
	public void checkIntegrity(List<String> errors) {
		// Any negative or illegal measurement adds one error for the whole sample. CPU and memory
		// utilization are checked here only for negative or illegal values, not against a 0-100
		// range.
		if (hasAnyNegative() || hasAnyIllegal()){
			errors.add("Hypervisor sample has illegal value(s)");
		}
	}

}
