/*
 * Defines every measurement key string shared by the host, virtual disk and datastore code; the
 * other enums here copy these strings through getName(), and the models pass them as keys to
 * setValue and getDoubleValueOrNegativeOne. Each key has the form family.variant, so disk, plain
 * and IP figures stay apart even when the variant is the same.
 */
package com.seldania.sanscreen.hvperformance.interfaces.data;

import com.seldania.performance.interfaces.data.PerformanceMeasurementType;

import java.io.Serializable;

/**
 * HV/VM/datastore performance measurement types.
 * This is a superset of all possible measurement types.
 */
public enum HvPerformanceMeasurementType implements PerformanceMeasurementType,
		Serializable {
	
	DISK_READ_IOPS("diskIops.read"),
	DISK_WRITE_IOPS("diskIops.write"),
	DISK_TOTAL_IOPS("diskIops.total"),
	READ_IOPS("iops.read"),
	WRITE_IOPS("iops.write"),
	TOTAL_IOPS("iops.total"),
	DISK_READ_THROUGHPUT("diskThroughput.read"),
	DISK_WRITE_THROUGHPUT("diskThroughput.write"),
	DISK_TOTAL_THROUGHPUT("diskThroughput.total"),
	READ_THROUGHPUT("throughput.read"),
	WRITE_THROUGHPUT("throughput.write"),
	TOTAL_THROUGHPUT("throughput.total"),
	DISK_READ_LATENCY("diskLatency.read"),
	DISK_WRITE_LATENCY("diskLatency.write"),
	DISK_TOTAL_LATENCY("diskLatency.total"),
	READ_LATENCY("latency.read"),
	WRITE_LATENCY("latency.write"),
	TOTAL_LATENCY("latency.total"),
	/**
	 * IP receive and transmit reuse the read and write variants, so ipThroughput.read holds the
	 * receive figure.
	 */
	IP_RECEIVE_THROUGHPUT("ipThroughput.read"),
	IP_TRANSMIT_THROUGHPUT("ipThroughput.write"),
	IP_TOTAL_THROUGHPUT("ipThroughput.total"),
	CPU_UTILIZATION("cpuUtilization.total"),
	MEMORY_UTILIZATION("memoryUtilization.total"),
	SWAP_IN_RATE("swapRate.inRate"),
	SWAP_OUT_RATE("swapRate.outRate"),
	SWAP_TOTAL_RATE("swapRate.totalRate"),
	
	// capacity
	USED_CAPACITY("capacity.used"),
	TOTAL_CAPACITY("capacity.total"),
	USED_CAPACITY_RATIO("capacityRatio.used"),
	PROVISIONED_CAPACITY("capacity.provisioned"),
	OVER_COMMIT_RATIO("capacityRatio.overCommit");
		
	/**
	 * Final, so a constant's key cannot change once set; editing a string here changes the key for
	 * every enum and model that copies it.
	 */
	private final String name;

	HvPerformanceMeasurementType(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
