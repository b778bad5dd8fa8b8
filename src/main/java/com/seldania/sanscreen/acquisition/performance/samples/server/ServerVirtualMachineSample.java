/*
 * Holds one virtual machine's readings as named double measurements in inherited storage: disk
 * IOPS, throughput and latency, IP receive and transmit traffic, CPU and memory utilization, a
 * group of extended CPU counters, swap rates and capacity. The typed getters and setters only wrap
 * getValue and setValue. adjust derives the disk totals, the IP total, the swap total and the
 * used-capacity ratio when they are left undefined, so it should run after the per-direction
 * values are set. CPU, memory and the extended counters are never derived, and checkIntegrity
 * reports the whole sample into a list the caller supplies.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.schema.ExtendedCounter;

import java.util.List;

/**
 * Measurement constants are static and shared, serving as keys into each instance's storage. Every
 * constant has exactly one getter and one setter below.
 */
public class ServerVirtualMachineSample extends ServerSample {

    /**
     * Fixed serialization version; changing it breaks deserialization of samples written earlier.
     */
    private static final long                                       serialVersionUID = 1L;

    /**
     * Must match the element type in ServerVirtualMachineSampleSet's metadata, which also names
     * VIRTUAL_MACHINE.
     */
    public static final ElementType                                 ELEMENT_TYPE     = ElementType.VIRTUAL_MACHINE;

    /**
     * Disk measurements follow the same read, write and total pattern as the virtual disk sample,
     * but under disk-prefixed keys and names. The two sample types therefore keep separate keys
     * for their disk figures.
     */
    public static final DoubleMeasurement                           DISK_READ_IOPS       = new DoubleMeasurement(
                                                                                                                     "diskIops.read",
                                                                                                                     "diskReadIops");
    public static final DoubleMeasurement                           DISK_WRITE_IOPS      = new DoubleMeasurement(
                                                                                                                     "diskIops.write",
                                                                                                                     "diskWriteIops");
    /**
     * When left undefined, this total is filled in by adjust from DISK_READ_IOPS and
     * DISK_WRITE_IOPS.
     */
    public static final DoubleMeasurement                           DISK_TOTAL_IOPS 	   = new DoubleMeasurement(
    				                                                                                                 "diskIops.total",
    				   		                                                                                         "diskTotalIops");
    public static final DoubleMeasurement                           DISK_READ_THROUGHPUT = new DoubleMeasurement(
                                                                                                                     "diskThroughput.read",
                                                                                                                     "diskReadThroughput");
    public static final DoubleMeasurement                           DISK_WRITE_THROUGHPUT = new DoubleMeasurement(
                                                                                                                     "diskThroughput.write",
                                                                                                                     "diskWriteThroughput");
    /**
     * Filled by adjust from read and write disk throughput when undefined.
     */
    public static final DoubleMeasurement                           DISK_TOTAL_THROUGHPUT 	   = new DoubleMeasurement(
                                                                                                                     "diskThroughput.total",
                                                                                                                     "diskTotalThroughput");
    public static final DoubleMeasurement                           DISK_READ_LATENCY    = new DoubleMeasurement(
                                                                                                                     "diskLatency.read",
                                                                                                                     "diskReadLatency");
    public static final DoubleMeasurement                           DISK_WRITE_LATENCY   = new DoubleMeasurement(
                                                                                                                     "diskLatency.write",
                                                                                                                     "diskWriteLatency");
    /**
     * Filled by adjust as an IOPS-weighted average of read and write disk latency, not as a sum.
     */
    public static final DoubleMeasurement                           DISK_TOTAL_LATENCY 	   = new DoubleMeasurement(
                                                                                                                     "diskLatency.total",
                                                                                                                     "diskTotalLatency");
    /**
     * Receive is stored under the read key and transmit under the write key. That lets adjust add
     * them into the total in the same way as disk read and write.
     */
    public static final DoubleMeasurement                           IP_RECEIVE_THROUGHPUT = new DoubleMeasurement(
                                                                                                                     "ipThroughput.read",
                                                                                                                     "ipReceiveThroughput");
    public static final DoubleMeasurement                           IP_TRANSMIT_THROUGHPUT = new DoubleMeasurement(
                                                                                                                     "ipThroughput.write",
                                                                                                                     "ipTransmitThroughput");
    public static final DoubleMeasurement                           IP_TOTAL_THROUGHPUT    = new DoubleMeasurement(
                                                                                                                     "ipThroughput.total",
                                                                                                                     "ipTotalThroughput");
    /**
     * CPU and memory utilization have no read or write parts, and adjust never derives them.
     */
    public static final DoubleMeasurement                           CPU_UTILIZATION        = new DoubleMeasurement(
                                                                                                                     "cpuUtilization.total",
                                                                                                                     "cpuUtilization");
    public static final DoubleMeasurement                           MEMORY_UTILIZATION     = new DoubleMeasurement(
                                                                                                                     "memoryUtilization.total",
                                                                                                                     "memoryUtilization");
    
    /**
     * The extended counters pass null cast to Double. The cast selects the constructor overload
     * whose second parameter is a Double, because a bare null would be ambiguous between that
     * overload and the one taking a second String.
     */
    @ExtendedCounter
    public static final DoubleMeasurement                           CPU_CO_SCHEDULING_DELAY_TIME_PERCENT       = new DoubleMeasurement(
    		                                                                                                                 "cpuCoSchedulingDelayTimePercent.total", (Double) null);
    /**
     * Like every constant marked ExtendedCounter here, this one is read and written only through
     * its accessors; adjust never touches it.
     */
    @ExtendedCounter
    public static final DoubleMeasurement                           CPU_TOTAL_WAIT_TIME_PERCENT                = new DoubleMeasurement(
                                                                                                                                     "cpuTotalWaitTimePercent.total", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement                           WAITING_TO_BE_SCHEDULED_TIME_PERCENT       = new DoubleMeasurement(
                                                                                                                                     "waitingToBeScheduledTimePercent.total", (Double) null);
    
    /**
     * None of these five counters is derived from the others, so each stays as stored until its
     * setter is called.
     */
    @ExtendedCounter
    public static final DoubleMeasurement                           CPU_IDLE_TIME_PERCENT                      = new DoubleMeasurement(
                                                                                                                                     "cpuIdleTimePercent.total", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement                           CPU_DEMAND_TO_ENTITLEMENT_PERCENT          = new DoubleMeasurement(
                                                                                                                                     "cpuDemandToEntitlementPercent.total", (Double) null);

    /**
     * Swap rates use key-only construction, like capacity. Their keys end in inRate, outRate and
     * totalRate rather than read, write and total.
     */
    public static final DoubleMeasurement                           SWAP_IN_RATE                           = new DoubleMeasurement(
                                                                                                                         "swapRate.inRate");

    public static final DoubleMeasurement                           SWAP_OUT_RATE                          = new DoubleMeasurement(
                                                                                                                         "swapRate.outRate");

    /**
     * Derived by adjust from the in and out rates when undefined.
     */
    public static final DoubleMeasurement                           SWAP_TOTAL_RATE                        = new DoubleMeasurement(
                                                                                                                         "swapRate.totalRate");

    /**
     * Same capacity keys as the virtual disk sample, built from the key alone.
     */
    public static final DoubleMeasurement                           TOTAL_CAPACITY_GIB = new DoubleMeasurement("capacity.total");
    public static final DoubleMeasurement                           USED_CAPACITY_GIB  = new DoubleMeasurement("capacity.used");
    /**
     * Same key and second name as the disk sample's ratio measurement, and adjust derives it the
     * same way.
     */
    public static final DoubleMeasurement                           USED_CAPACITY_RATIO = new DoubleMeasurement(
                                                                                                                     "capacityRatio.used",
                                                                                                                     "capacityUtilization.usedRatio");

    /**
     * The key identifies the virtual machine within its sample set and is passed unchanged to
     * ServerSample.
     */
    public ServerVirtualMachineSample(String key) {
        super(key);
    }
    
    /**
     * Disk accessors wrap getValue and setValue. Setting a total here stops adjust from replacing
     * it.
     */
    public Double getDiskReadIops() {
        return getValue(DISK_READ_IOPS);
    }

    public void setDiskReadIops(Double value) {
        setValue(DISK_READ_IOPS, value);
    }

    public Double getDiskWriteIops() {
        return getValue(DISK_WRITE_IOPS);
    }

    public void setDiskWriteIops(Double value) {
        setValue(DISK_WRITE_IOPS, value);
    }

    public Double getDiskTotalIops() {
        return getValue(DISK_TOTAL_IOPS);
    }

    public void setDiskTotalIops(Double value) {
        setValue(DISK_TOTAL_IOPS, value);
    }

    public Double getDiskReadThroughput() {
        return getValue(DISK_READ_THROUGHPUT);
    }

    public void setDiskReadThroughput(Double value) {
        setValue(DISK_READ_THROUGHPUT, value);
    }

    public Double getDiskWriteThroughput() {
        return getValue(DISK_WRITE_THROUGHPUT);
    }

    public void setDiskWriteThroughput(Double value) {
        setValue(DISK_WRITE_THROUGHPUT, value);
    }

    public Double getDiskTotalThroughput() {
        return getValue(DISK_TOTAL_THROUGHPUT);
    }

    public void setDiskTotalThroughput(Double value) {
        setValue(DISK_TOTAL_THROUGHPUT, value);
    }

    public Double getDiskReadLatency() {
        return getValue(DISK_READ_LATENCY);
    }

    public void setDiskReadLatency(Double value) {
        setValue(DISK_READ_LATENCY, value);
    }

    public Double getDiskWriteLatency() {
        return getValue(DISK_WRITE_LATENCY);
    }

    public void setDiskWriteLatency(Double value) {
        setValue(DISK_WRITE_LATENCY, value);
    }

    public Double getDiskTotalLatency() {
        return getValue(DISK_TOTAL_LATENCY);
    }

    public void setDiskTotalLatency(Double value) {
        setValue(DISK_TOTAL_LATENCY, value);
    }

    /**
     * Receive and transmit accessors read and write the measurements stored under the read and
     * write keys of the IP group.
     */
    public Double getIpReceiveThroughput() {
        return getValue(IP_RECEIVE_THROUGHPUT);
    }

    public void setIpReceiveThroughput(Double value) {
        setValue(IP_RECEIVE_THROUGHPUT, value);
    }

    public Double getIpTransmitThroughput() {
        return getValue(IP_TRANSMIT_THROUGHPUT);
    }

    public void setIpTransmitThroughput(Double value) {
        setValue(IP_TRANSMIT_THROUGHPUT, value);
    }

    public Double getIpTotalThroughput() {
        return getValue(IP_TOTAL_THROUGHPUT);
    }

    public void setIpTotalThroughput(Double value) {
        setValue(IP_TOTAL_THROUGHPUT, value);
    }

    public Double getCpuUtilization() {
        return getValue(CPU_UTILIZATION);
    }

    public void setCpuUtilization(Double value) {
        setValue(CPU_UTILIZATION, value);
    }
    
    /**
     * Extended-counter accessors behave like the rest. Because adjust fills none of these
     * counters, only these setters give them a value.
     */
    public Double getCpuCoSchedulingDelayTimePercent() {
        return getValue(CPU_CO_SCHEDULING_DELAY_TIME_PERCENT);
    }

    public void setCpuCoSchedulingDelayTimePercent(Double value) {
        setValue(CPU_CO_SCHEDULING_DELAY_TIME_PERCENT, value);
    }

    public Double getCpuTotalWaitTimePercent() {
        return getValue(CPU_TOTAL_WAIT_TIME_PERCENT);
    }

    public void setCpuTotalWaitTimePercent(Double value) {
        setValue(CPU_TOTAL_WAIT_TIME_PERCENT, value);
    }
    
    public Double getWaitingToBeScheduledTimePercent() {
        return getValue(WAITING_TO_BE_SCHEDULED_TIME_PERCENT);
    }

    public void setWaitingToBeScheduledTimePercent(Double value) {
        setValue(WAITING_TO_BE_SCHEDULED_TIME_PERCENT, value);
    }
    
    public Double getCpuIdleTimePercent() {
        return getValue(CPU_IDLE_TIME_PERCENT);
    }

    public void setCpuIdleTimePercent(Double value) {
        setValue(CPU_IDLE_TIME_PERCENT, value);
    }
    
    public Double getCpuDemandToEntitlementPercent() {
        return getValue(CPU_DEMAND_TO_ENTITLEMENT_PERCENT);
    }

    public void setCpuDemandToEntitlementPercent(Double value) {
        setValue(CPU_DEMAND_TO_ENTITLEMENT_PERCENT, value);
    }
    
    public Double getMemoryUtilization() {
        return getValue(MEMORY_UTILIZATION);
    }

    public void setMemoryUtilization(Double value) {
        setValue(MEMORY_UTILIZATION, value);
    }

    /**
     * Swap accessors. A total set through setSwapTotalRate is kept by adjust instead of being
     * replaced by the sum of the in and out rates.
     */
    public Double getSwapInRate() {
        return getValue(SWAP_IN_RATE);
    }

    public void setSwapInRate(Double value) {
        setValue(SWAP_IN_RATE, value);
    }

    public Double getSwapOutRate() {
        return getValue(SWAP_OUT_RATE);
    }

    public void setSwapOutRate(Double value) {
        setValue(SWAP_OUT_RATE, value);
    }

    public Double getSwapTotalRate() {
        return getValue(SWAP_TOTAL_RATE);
    }

    public void setSwapTotalRate(Double value) {
        setValue(SWAP_TOTAL_RATE, value);
    }

    /**
     * Capacity accessors supply the inputs that adjust divides to get the used ratio.
     */
    public Double getTotalCapacityGib() {
        return getValue(TOTAL_CAPACITY_GIB);
    }

    public void setTotalCapacityGib(Double value) {
        setValue(TOTAL_CAPACITY_GIB, value);
    }

    public Double getUsedCapacityGib() {
        return getValue(USED_CAPACITY_GIB);
    }

    public void setUsedCapacityGib(Double value) {
        setValue(USED_CAPACITY_GIB, value);
    }

    public Double getUsedCapacityRatio() {
        return getValue(USED_CAPACITY_RATIO);
    }

    public void setUsedCapacityRatio(Double value) {
        setValue(USED_CAPACITY_RATIO, value);
    }

    /**
     * Fills gaps only: each block runs when its target is undefined and reads only per-direction
     * or capacity inputs, never another block's output, so the order of the blocks does not affect
     * the result. Values set directly by the caller are always kept.
     */
    @Override
    public void adjust() {
        if (isUndefined(DISK_TOTAL_IOPS)) {
        	// For example, a sum of 300 read and 100 write disk IOPS gives 400.
        	setDiskTotalIops(sum(DISK_READ_IOPS, DISK_WRITE_IOPS));
        }

        if (isUndefined(DISK_TOTAL_THROUGHPUT)) {
        	// Disk throughput total is the sum of the read and write parts when none was set.
        	setDiskTotalThroughput(sum(DISK_READ_THROUGHPUT, DISK_WRITE_THROUGHPUT));
        }

        if (isUndefined(DISK_TOTAL_LATENCY)) {
        	// The latency list and the IOPS list are in the same read-then-write order, so each
        	// latency is weighted by the IOPS of its own direction. With read latency 5 at 300
        	// IOPS and write latency 1 at 100 IOPS, an IOPS-weighted average gives (5 x 300 + 1 x
        	// 100) / 400 = 4.
        	setDiskTotalLatency(PerformanceUtils.weightedAverage(getValues(DISK_READ_LATENCY, DISK_WRITE_LATENCY),
                    getValues(DISK_READ_IOPS, DISK_WRITE_IOPS)));
        }

        if (isUndefined(IP_TOTAL_THROUGHPUT)) {
        	// Receive and transmit traffic are summed; for example, a sum of 40 and 60 gives 100.
        	setIpTotalThroughput(sum(IP_RECEIVE_THROUGHPUT, IP_TRANSMIT_THROUGHPUT));
        }

        if (isUndefined(SWAP_TOTAL_RATE)) {
        	// The swap total is the sum of the in and out rates, for example 3 and 2 giving 5.
        	setSwapTotalRate(sum(SWAP_IN_RATE, SWAP_OUT_RATE));
        }

        if (isUndefined(USED_CAPACITY_RATIO)) {
            // Used capacity is divided by total through Numeric. For 10 GiB used of 40 GiB total,
            // percentRatio works on 10 over 40 and returns the result in its own scale.
            Numeric totalCapacityGib = Numeric.valueOf(getTotalCapacityGib());
            Numeric usedCapacityGib = Numeric.valueOf(getUsedCapacityGib());
            setUsedCapacityRatio(usedCapacityGib.percentRatio(totalCapacityGib).toDouble());
        }
    }

    /**
     * Adds at most one generic message when any value is negative or illegal, and nothing
     * otherwise; the caller keeps the list.
     */
    @Override
    public void checkIntegrity(List<String> errors) {
        if (hasAnyNegative() || hasAnyIllegal()) {
            errors.add("Virtual machine sample has illegal value(s)");
        }
    }

}
