/*
 * Holds one storage node's performance counters as measurement descriptors whose values go through
 * the inherited getValue and setValue, with typed accessors for each counter. adjust() fills in
 * missing totals from the read and write parts. checkIntegrity() reports negative, illegal or
 * out-of-range percent values by adding text to a list the caller supplies. The counters marked
 * @ExtendedCounter cover optimal utilization, filesystem throughput and IOPS, and failure counts.
 * Most of them have setters here but no instance getters.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;
import com.seldania.sanscreen.acquisition.performance.samples.type.LongMeasurement;
import com.seldania.sanscreen.acquisition.schema.ExtendedCounter;

import java.util.List;

public class ServerStorageNodeSample extends ServerSample
{
    private static final long serialVersionUID = 1L;

    /**
     * Same STORAGE_NODE value that ServerStorageNodeSampleSet builds its shared metadata with.
     */
    public static final ElementType ELEMENT_TYPE = ElementType.STORAGE_NODE;

    /**
     * Each constant is a descriptor keyed by a dotted name, and a sample's number for it is read
     * and written by passing the descriptor to getValue or setValue. The names group read, write
     * and total variants of one metric.
     */
    public static final DoubleMeasurement READ_RESPONSE_TIME = new DoubleMeasurement("latency.read");
    public static final DoubleMeasurement WRITE_RESPONSE_TIME = new DoubleMeasurement("latency.write");
    public static final DoubleMeasurement TOTAL_RESPONSE_TIME = new DoubleMeasurement("latency.total");
    public static final DoubleMeasurement READ_THROUGHPUT = new DoubleMeasurement("throughput.read");
    public static final DoubleMeasurement WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write");
    public static final DoubleMeasurement TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total");
    public static final DoubleMeasurement READ_IOPS = new DoubleMeasurement("iops.read");
    public static final DoubleMeasurement WRITE_IOPS = new DoubleMeasurement("iops.write");
    public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");

    public static final DoubleMeasurement DISK_READS_REPLACED = new DoubleMeasurement("diskReadsReplaced.total");
    /**
     * Cache hit ratio and utilization are the only counters that checkIntegrity tests as percent
     * ratios; utilization.optimal is not among them.
     */
    public static final DoubleMeasurement CACHE_HIT_RATIO = new DoubleMeasurement("cacheHitRatio.total");
    public static final DoubleMeasurement UTILIZATION = new DoubleMeasurement("utilization.total");
    

    @ExtendedCounter
    public static final DoubleMeasurement UTILIZATION_OPTIMAL = new DoubleMeasurement("utilization.optimal", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement FILESYSTEM_READ_THROUGHPUT = new DoubleMeasurement("fileSystemThroughput.read", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement FILESYSTEM_WRITE_THROUGHPUT = new DoubleMeasurement("fileSystemThroughput.write", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement FILESYSTEM_READ_IOPS = new DoubleMeasurement("fileSystemIops.read", (Double) null);
    @ExtendedCounter
    public static final DoubleMeasurement FILESYSTEM_WRITE_IOPS = new DoubleMeasurement("fileSystemIops.write", (Double) null);

    @ExtendedCounter
    public static final LongMeasurement FAILED_DISK_COUNT = new LongMeasurement("failed.disks", (Long) null);
    @ExtendedCounter
    public static final LongMeasurement FAILED_POWER_COUNT = new LongMeasurement("failed.powerUnits", (Long) null);
    @ExtendedCounter
    public static final LongMeasurement FAILED_FAN_COUNT = new LongMeasurement("failed.fans", (Long) null);


    public ServerStorageNodeSample(String key)
    {
        super(key);
    }

    @Override
    public void adjust()
    {
        if (isUndefined(TOTAL_IOPS))
        {
            // Built from READ_IOPS and WRITE_IOPS; how an undefined part is handled is left to the
            // inherited sum.
            setValue(TOTAL_IOPS, sum(READ_IOPS, WRITE_IOPS));
        }
        if (isUndefined(TOTAL_THROUGHPUT))
        {
            setValue(TOTAL_THROUGHPUT, sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
        }
        // The weights are READ_IOPS and WRITE_IOPS, not TOTAL_IOPS, so a supplied total IOPS does
        // not change the result. For example, 2 ms reads at 100 IOPS and 4 ms writes at 300 IOPS
        // give (200 + 1200) / 400 = 3.5 ms.
        if (isUndefined(TOTAL_RESPONSE_TIME))
        {
            // Total response time is the IOPS-weighted average of read and write response times
            setTotalResponseTime(PerformanceUtils.weightedAverage(getValues(READ_RESPONSE_TIME, WRITE_RESPONSE_TIME),
                                                                  getValues(READ_IOPS, WRITE_IOPS)));
        }
    }

    @Override
    public void checkIntegrity(List<String> errors)
    {
        if (hasAnyNegative() || hasAnyIllegal())
        {
            errors.add("Storage node sample has illegal value(s)");
        }
        if (hasAnyInvalidPercentRatio(CACHE_HIT_RATIO, UTILIZATION))
        {
            errors.add("Storage nodes has invalid percent ratio(s)");
        }
    }

    public Double getReadThroughput()
    {
        return getValue(READ_THROUGHPUT);
    }

    public void setReadThroughput(Double readThroughput)
    {
        setValue(READ_THROUGHPUT, readThroughput);
    }

    public Double getWriteThroughput()
    {
        return getValue(WRITE_THROUGHPUT);
    }

    public void setWriteThroughput(Double writeThroughput)
    {
        setValue(WRITE_THROUGHPUT, writeThroughput);
    }

    public Double getTotalThroughput()
    {
        return getValue(TOTAL_THROUGHPUT);
    }

    public void setTotalThroughput(Double totalThroughput)
    {
        setValue(TOTAL_THROUGHPUT, totalThroughput);
    }

    public Double getReadIops()
    {
        return getValue(READ_IOPS);
    }

    public void setReadIops(Double readIops)
    {
        setValue(READ_IOPS, readIops);
    }

    public Double getWriteIops()
    {
        return getValue(WRITE_IOPS);
    }

    public void setWriteIops(Double writeIops)
    {
        setValue(WRITE_IOPS, writeIops);
    }

    public Double getTotalIops()
    {
        return getValue(TOTAL_IOPS);
    }

    public void setTotalIops(Double totalIops)
    {
        setValue(TOTAL_IOPS, totalIops);
    }

    /**
     * Named as a percent but backed by CACHE_HIT_RATIO, which checkIntegrity validates as a
     * percent ratio.
     */
    public Double getCacheHitPercent()
    {
        return getValue(CACHE_HIT_RATIO);
    }

    public void setCacheHitPercent(Double value)
    {
        setValue(CACHE_HIT_RATIO, value);
    }

    public Double getDiskReadsReplaced()
    {
        return getValue(DISK_READS_REPLACED);
    }

    public void setDiskReadsReplaced(Double value)
    {
        setValue(DISK_READS_REPLACED, value);
    }

    public Double getUtilization()
    {
        return getValue(UTILIZATION);
    }

    public void setUtilization(Double utilization)
    {
    	setValue(UTILIZATION, utilization);
    }

    public Double getReadResponseTime()
    {
        return getValue(READ_RESPONSE_TIME);
    }

    public void setReadResponseTime(Double readResponseTime)
    {
        setValue(READ_RESPONSE_TIME, readResponseTime);
    }

    public Double getWriteResponseTime()
    {
        return getValue(WRITE_RESPONSE_TIME);
    }

    public void setWriteResponseTime(Double writeResponseTime)
    {
        setValue(WRITE_RESPONSE_TIME, writeResponseTime);
    }

    public Double getTotalResponseTime()
    {
        return getValue(TOTAL_RESPONSE_TIME);
    }

    public void setTotalResponseTime(Double totalResponseTime)
    {
        setValue(TOTAL_RESPONSE_TIME, totalResponseTime);
    }

    public Double getOptimalUtilization()
    {
        return getValue(UTILIZATION_OPTIMAL);
    }

    public void setOptimalUtilization(Double optimalUtilization)
    {
        setValue(UTILIZATION_OPTIMAL, optimalUtilization);
    }

    public void setFailedDiskCount(Long failedDiskCount)
    {
        setValue(FAILED_DISK_COUNT, failedDiskCount);
    }

    public void setFailedPowerCount(Long failedPowerCount)
    {
        setValue(FAILED_POWER_COUNT, failedPowerCount);
    }

    public void setFailedFanCount(Long failedFanCount)
    {
        setValue(FAILED_FAN_COUNT, failedFanCount);
    }

    /**
     * Unlike the instance getters, these static methods return the measurement descriptor itself
     * rather than a value held by any sample.
     */
    public static DoubleMeasurement getFilesystemReadThroughput()
    {
        return FILESYSTEM_READ_THROUGHPUT;
    }

    public static DoubleMeasurement getFilesystemWriteThroughput()
    {
        return FILESYSTEM_WRITE_THROUGHPUT;
    }

    public static DoubleMeasurement getFilesystemReadIops()
    {
        return FILESYSTEM_READ_IOPS;
    }

    public static DoubleMeasurement getFilesystemWriteIops()
    {
        return FILESYSTEM_WRITE_IOPS;
    }

    /**
     * These setters write the extended filesystem counters, which are separate from the node-level
     * throughput and IOPS that adjust sums.
     */
    public void setFilesystemReadThroughput(Double readThroughput)
    {
        setValue(FILESYSTEM_READ_THROUGHPUT, readThroughput);
    }

    public void setFilesystemWriteThroughput(Double writeThroughput)
    {
        setValue(FILESYSTEM_WRITE_THROUGHPUT, writeThroughput);
    }

    public void setFilesystemReadIops(Double readIops)
    {
        setValue(FILESYSTEM_READ_IOPS, readIops);
    }

    public void setFilesystemWriteIops(Double writeIops)
    {
        setValue(FILESYSTEM_WRITE_IOPS, writeIops);
    }

}
