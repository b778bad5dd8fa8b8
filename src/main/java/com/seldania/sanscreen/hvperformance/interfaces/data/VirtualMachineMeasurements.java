/*
 * Holds one virtual machine's performance values in the MeasurementsModel base, keyed by the
 * string names of HvPerformanceMeasurementType constants. Each typed setter writes through
 * setValue under its key, and the matching getter reads it back through
 * getDoubleValueOrNegativeOne. The class keeps no fields of its own, so every accessor pair shares
 * that base storage. The nested enum exposes the same keys as constants, including three capacity
 * keys that have no accessor here. Disk and IP getters narrow the stored double to int, while CPU,
 * memory and swap getters return it unchanged.
 */
package com.seldania.sanscreen.hvperformance.interfaces.data;

import com.seldania.performance.MeasurementsModel;

public class VirtualMachineMeasurements extends MeasurementsModel {

  /**
   * Pinned so the serialized form's version does not change when this class is edited; change it
   * only when an edit must break compatibility with stored or transmitted instances.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Each constant takes its key from the HvPerformanceMeasurementType constant with the same
   * identifier, so a value stored by a setter below can be looked up with
   * VMMeasurementType.X.getName(). The grouping comments are only for reading; declaration order
   * matters only for ordinal() and values().
   */
  public enum VMMeasurementType {
    // DiskMeasurements
    //
    DISK_READ_IOPS (HvPerformanceMeasurementType.DISK_READ_IOPS.getName()),
    DISK_WRITE_IOPS ( HvPerformanceMeasurementType.DISK_WRITE_IOPS.getName()),
    DISK_TOTAL_IOPS (  HvPerformanceMeasurementType.DISK_TOTAL_IOPS.getName() ),
    DISK_READ_THROUGHPUT (   HvPerformanceMeasurementType.DISK_READ_THROUGHPUT.getName() ),
    DISK_WRITE_THROUGHPUT (    HvPerformanceMeasurementType.DISK_WRITE_THROUGHPUT.getName() ),
    DISK_TOTAL_THROUGHPUT (     HvPerformanceMeasurementType.DISK_TOTAL_THROUGHPUT.getName() ),
    DISK_READ_LATENCY (      HvPerformanceMeasurementType.DISK_READ_LATENCY.getName() ),
    DISK_WRITE_LATENCY (       HvPerformanceMeasurementType.DISK_WRITE_LATENCY.getName() ),
    DISK_TOTAL_LATENCY (        HvPerformanceMeasurementType.DISK_TOTAL_LATENCY.getName() ),
    // IpMeasurements
    //
    IP_RECEIVE_THROUGHPUT(HvPerformanceMeasurementType.IP_RECEIVE_THROUGHPUT.getName()),
    IP_TRANSMIT_THROUGHPUT(HvPerformanceMeasurementType.IP_TRANSMIT_THROUGHPUT.getName()),
    IP_TOTAL_THROUGHPUT(HvPerformanceMeasurementType.IP_TOTAL_THROUGHPUT.getName()),
   // CPU, MEMORY, SWAP
    CPU_UTILIZATION (HvPerformanceMeasurementType.CPU_UTILIZATION.getName()),
    MEMORY_UTILIZATION (HvPerformanceMeasurementType.MEMORY_UTILIZATION.getName()),
    SWAP_IN_RATE (HvPerformanceMeasurementType.SWAP_IN_RATE.getName()),
    SWAP_OUT_RATE (HvPerformanceMeasurementType.SWAP_OUT_RATE.getName()),
    SWAP_TOTAL_RATE (HvPerformanceMeasurementType.SWAP_TOTAL_RATE.getName()),
    // CAPACITY MEASUREMENTS
    //
    USED_CAPACITY ( HvPerformanceMeasurementType.USED_CAPACITY.getName() ),
    TOTAL_CAPACITY   ( HvPerformanceMeasurementType.TOTAL_CAPACITY.getName() ),
    USED_CAPACITY_RATIO   ( HvPerformanceMeasurementType.USED_CAPACITY_RATIO.getName() );

    /**
     * Key string fixed once at construction, so each constant always reports the same key.
     */
    private final String name;
    private VMMeasurementType(String name) {
      this.name = name;
    }


    public String getName() {
      return name;
    }

    /**
     * Returns the key rather than the constant identifier, so printing or concatenating
     * DISK_READ_IOPS yields its key string and not the text DISK_READ_IOPS; use name() when the
     * identifier itself is needed.
     */
    @Override
    public String toString() {
      return getName();
    }
  }


	/**
	 * Default constructor
	 */
	public VirtualMachineMeasurements() {
		super();
	}

	/**
	 * Fills 17 keys in one call. Each setter writes a different key, so the order of the calls has
	 * no effect. The total arguments are stored as passed, with no check that they equal read plus
	 * write, and the three capacity keys stay unset.
	 */
	@Deprecated
  public VirtualMachineMeasurements(int diskReadIops, int diskWriteIops,
      int diskTotalIops, int diskReadThroughput, int diskWriteThroughput,
      int diskTotalThroughput, int diskReadLatency, int diskWriteLatency,
      int diskTotalLatency, int ipReceiveThroughput, int ipTransmitThroughput,
      int ipTotalThroughput, double cpuUtilization, double memoryUtilization,
      double swapInRate, double swapOutRate, double swapTotalRate) {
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
    setCpuUtilization(cpuUtilization);
    setMemoryUtilization(memoryUtilization);
    setSwapInRate(swapInRate);
    setSwapOutRate(swapOutRate);
    setSwapTotalRate(swapTotalRate);
  }

  /**
   * The cast truncates toward zero, so a stored 12.9 reads back as 12 and a stored -1.0 as -1. A
   * value beyond int range saturates at Integer.MAX_VALUE or Integer.MIN_VALUE, and NaN becomes 0.
   */
  public int getDiskReadIops() {
    return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_READ_IOPS.getName());
  }

  /**
   * The int goes to setValue unchanged; getDiskReadIops later reads the same key back through the
   * double-returning lookup and narrows it again.
   */
  public void setDiskReadIops(int value) {
    setValue(HvPerformanceMeasurementType.DISK_READ_IOPS.getName(), value);
  }

  public int getDiskWriteIops() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.DISK_WRITE_IOPS.getName() );
  }

  public void setDiskWriteIops(int value) {
    setValue(HvPerformanceMeasurementType.DISK_WRITE_IOPS.getName(), value);
  }

  public int getDiskTotalIops() {
    return (int) getDoubleValueOrNegativeOne(HvPerformanceMeasurementType.DISK_TOTAL_IOPS.getName());
  }

  public void setDiskTotalIops(int value) {
    setValue(HvPerformanceMeasurementType.DISK_TOTAL_IOPS.getName(), value);
  }

  public int getDiskReadThroughput() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.DISK_READ_THROUGHPUT.getName() );
  }

  public void setDiskReadThroughput(int value) {
    setValue(HvPerformanceMeasurementType.DISK_READ_THROUGHPUT.getName(), value);
  }

  public int getDiskWriteThroughput() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.DISK_WRITE_THROUGHPUT.getName() );
  }

  public void setDiskWriteThroughput(int value) {
    setValue(HvPerformanceMeasurementType.DISK_WRITE_THROUGHPUT.getName(), value);
  }

  public int getDiskTotalThroughput() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.DISK_TOTAL_THROUGHPUT.getName() );
  }

  public void setDiskTotalThroughput(int value) {
    setValue(HvPerformanceMeasurementType.DISK_TOTAL_THROUGHPUT.getName(), value);
  }

  public int getDiskReadLatency() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.DISK_READ_LATENCY.getName() );
  }

  public void setDiskReadLatency(int value) {
    setValue(HvPerformanceMeasurementType.DISK_READ_LATENCY.getName(), value);
  }

  public int getDiskWriteLatency() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.DISK_WRITE_LATENCY.getName() );
  }

  public void setDiskWriteLatency(int value) {
    setValue(HvPerformanceMeasurementType.DISK_WRITE_LATENCY.getName(), value);
  }

  public int getDiskTotalLatency() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.DISK_TOTAL_LATENCY.getName() );
  }

  public void setDiskTotalLatency(int value) {
    setValue(HvPerformanceMeasurementType.DISK_TOTAL_LATENCY.getName(), value);
  }

  /**
   * IP throughputs use the same int narrowing as the disk getters, so a stored rate of 1500.75 is
   * returned as 1500.
   */
  public int getIpReceiveThroughput() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.IP_RECEIVE_THROUGHPUT.getName() );
  }

  public void setIpReceiveThroughput(int value) {
    setValue(HvPerformanceMeasurementType.IP_RECEIVE_THROUGHPUT.getName(), value);
  }

  public int getIpTransmitThroughput() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.IP_TRANSMIT_THROUGHPUT.getName() );
  }

  public void setIpTransmitThroughput(int value) {
    setValue(HvPerformanceMeasurementType.IP_TRANSMIT_THROUGHPUT.getName(), value);
  }

  public int getIpTotalThroughput() {
    return (int) getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.IP_TOTAL_THROUGHPUT.getName() );
  }

  public void setIpTotalThroughput(int value) {
    setValue(HvPerformanceMeasurementType.IP_TOTAL_THROUGHPUT.getName(), value);
  }

  /**
   * Unlike the disk and IP getters, this returns the stored double without a cast, so a
   * utilization of 37.5 keeps its fraction.
   */
  public double getCpuUtilization() {
    return getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.CPU_UTILIZATION.getName());
  }

  public void setCpuUtilization(double value) {
    setValue(HvPerformanceMeasurementType.CPU_UTILIZATION.getName(),value);
  }

  public double getMemoryUtilization() {
    return getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.MEMORY_UTILIZATION.getName() );
  }

  public void setMemoryUtilization(double value) {
    setValue(HvPerformanceMeasurementType.MEMORY_UTILIZATION.getName(),value);
  }

  public double getSwapInRate() {
    return getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.SWAP_IN_RATE.getName() );
  }

  public void setSwapInRate(double value) {
    setValue(HvPerformanceMeasurementType.SWAP_IN_RATE.getName(),value);
  }

  public double getSwapOutRate() {
    return getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.SWAP_OUT_RATE.getName() );
  }

  public void setSwapOutRate(double value) {
    setValue(HvPerformanceMeasurementType.SWAP_OUT_RATE.getName(),value);
  }

  /**
   * The total swap rate is read from its own key and is not summed from the in and out rates, so
   * it reflects only what setSwapTotalRate or the long constructor stored.
   */
  public double getSwapTotalRate() {
    return getDoubleValueOrNegativeOne( HvPerformanceMeasurementType.SWAP_TOTAL_RATE.getName() );
  }

  public void setSwapTotalRate(double value) {
    setValue(HvPerformanceMeasurementType.SWAP_TOTAL_RATE.getName(),value);
  }

}
