/*
 * Holds one snapshot of cumulative array-level SMI-S counters and turns two snapshots into rates
 * for a storage sample. Callers take an older instance and call diffFromNewer with the newer one.
 * That yields an instance whose fields are deltas and whose timestamp field is the elapsed
 * milliseconds, and convertToStorageSample is then called on that delta. IOPS and response times
 * come from the rated-stats map when it holds any entry, and from the deltas otherwise;
 * throughput, cache-hit ratios, write pending and cache utilization always come from the deltas.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers;

import com.seldania.commons.util.MapOfMaps;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.MetricCalculator;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerStorageSample;
import com.seldania.util.Capacity;

import java.math.BigInteger;

import org.apache.log4j.Logger;

public class EmcStorageSmisArrayPerfCounters extends EmcStorageSmisPerfCounters {

    private static final Logger logger = Logger.getLogger(EmcStorageSmisArrayPerfCounters.class);

    /**
     * A sample time on raw snapshots, but elapsed milliseconds on the instance returned by
     * diffFromNewer; convertToStorageSample uses it as the rate interval, so it must be called on
     * a delta.
     */
    private final long timestampMs;
    /**
     * Raw response-time counters; they reach the sample only in the fallback path without rated
     * stats.
     */
    private final BigInteger readResponseTime;
    private final BigInteger writeResponseTime;
    private final BigInteger totalResponseTime;
    private final BigInteger totalIos;
    private final BigInteger readIos;
    private final BigInteger writeIos;
    private final BigInteger kbytesRead;
    private final BigInteger kbytesWritten;
    private final BigInteger readCacheHitIos;
    private final BigInteger writeCacheHitIos;
    private final BigInteger totalCacheHitIos;
    private final BigInteger pendingFlushCount;  // not a cumulative count, but a current snapshot from the underlying source

    public EmcStorageSmisArrayPerfCounters(long timestampMs,
                                           BigInteger readResponseTime,
                                           BigInteger writeResponseTime,
                                           BigInteger totalResponseTime,
                                           BigInteger totalIos,
                                           BigInteger readIos,
                                           BigInteger writeIos,
                                           BigInteger kbytesRead,
                                           BigInteger kbytesWritten,
                                           BigInteger readCacheHitIos,
                                           BigInteger writeCacheHitIos,
                                           BigInteger totalCacheHitIos,
                                           BigInteger pendingFlushCount) {
        this.timestampMs = timestampMs;
        this.readResponseTime = readResponseTime;
        this.writeResponseTime = writeResponseTime;
        this.totalResponseTime = totalResponseTime;
        this.totalIos = totalIos;
        this.readIos = readIos;
        this.writeIos = writeIos;
        this.kbytesRead = kbytesRead;
        this.kbytesWritten = kbytesWritten;
        this.readCacheHitIos = readCacheHitIos;
        this.writeCacheHitIos = writeCacheHitIos;
        this.totalCacheHitIos = totalCacheHitIos;
        this.pendingFlushCount = pendingFlushCount;
    }

    /**
     * earlier counter - this
     * latest counter - newer
     */
    public EmcStorageSmisArrayPerfCounters diffFromNewer(EmcStorageSmisArrayPerfCounters newer) {
        // Each cumulative counter goes through PerformanceUtils.diff with the newer value first
        // and the older value second.
        BigInteger readResponseTimeDiff = PerformanceUtils.diff(newer.readResponseTime, readResponseTime);
        BigInteger writeResponseTimeDiff = PerformanceUtils.diff(newer.writeResponseTime, writeResponseTime);
        BigInteger totalResponseTimeDiff = PerformanceUtils.diff(newer.totalResponseTime, totalResponseTime);
        BigInteger totalIosDiff = PerformanceUtils.diff(newer.totalIos, totalIos);
        BigInteger readIosDiff = PerformanceUtils.diff(newer.readIos, readIos);
        BigInteger writeIosDiff = PerformanceUtils.diff(newer.writeIos, writeIos);
        BigInteger kbytesReadDiff = PerformanceUtils.diff(newer.kbytesRead, kbytesRead);
        BigInteger kbytesWrittenDiff = PerformanceUtils.diff(newer.kbytesWritten, kbytesWritten);
        BigInteger readHitIosDiff = PerformanceUtils.diff(newer.readCacheHitIos, readCacheHitIos);
        BigInteger writeHitIosDiff = PerformanceUtils.diff(newer.writeCacheHitIos, writeCacheHitIos);
        BigInteger totalHitIosDiff = PerformanceUtils.diff(newer.totalCacheHitIos, totalCacheHitIos);
        BigInteger pendingFlushCountDiff = PerformanceUtils.diff(newer.pendingFlushCount, BigInteger.ZERO);  // not a cumulative value, so just use the current value

        // If this is a raw snapshot taken 60000 ms before newer, the result's timestamp field is
        // 60000, the interval every rate in convertToStorageSample is computed over.
        return new EmcStorageSmisArrayPerfCounters(newer.timestampMs - this.timestampMs,
                readResponseTimeDiff, writeResponseTimeDiff, totalResponseTimeDiff,
                totalIosDiff, readIosDiff, writeIosDiff, kbytesReadDiff, kbytesWrittenDiff,
                readHitIosDiff, writeHitIosDiff, totalHitIosDiff, pendingFlushCountDiff);
    }

    public void convertToStorageSample(EmcSmisServerStorageSample derivedSample,
                                       Capacity cacheMegabytes,
                                       String currentRawSampleKey,
                                       MapOfMaps<String, String, Double> arrayRatedStats) {
        // Counters are in kilobytes, so they are multiplied by 1024 to get bytes before being
        // turned into MB/s over the elapsed milliseconds.
        Double readThroughput = MetricCalculator.calcThroughputInMbPerSec(PerformanceUtils.multiplyPositive(kbytesRead, 1024L), timestampMs);
        Double writeThroughput = MetricCalculator.calcThroughputInMbPerSec(PerformanceUtils.multiplyPositive(kbytesWritten, 1024L), timestampMs);
        Double totalThroughput = PerformanceUtils.sumPositive(readThroughput, writeThroughput);

        // Without rated stats, just calculate the rate by the number of IO.
        Double readIOPS;
        Double writeIOPS;
        Double totalIOPS;

        // The check is on the whole map being non-empty, not on currentRawSampleKey being present
        // in it, so an entry under any key switches this sample to the rated values.
        if (arrayRatedStats.size() > 0) {
            readIOPS = arrayRatedStats.get(currentRawSampleKey, "ReadIOsRate");
            writeIOPS = arrayRatedStats.get(currentRawSampleKey, "WriteIOsRate");
            totalIOPS = arrayRatedStats.get(currentRawSampleKey, "TotalIOsRate");
        } else {
            // Cimom doesn't link Unisphere, fall back to the old approach
            logger.info(PackageContext.getLogPrefix() + " - Unisphere is not linked, fall back to the old approach to calculate IOPS and Latency.");
            readIOPS = MetricCalculator.calcIops(readIos, timestampMs);
            writeIOPS = MetricCalculator.calcIops(writeIos, timestampMs);
            totalIOPS = MetricCalculator.calcIops(totalIos, timestampMs);

        }

        // Each ratio is hits over IOs of the same kind, as a percent.
        Double readCacheHitRatio = PerformanceUtils.percentRatio(readCacheHitIos, readIos);
        Double writeCacheHitRatio = PerformanceUtils.percentRatio(writeCacheHitIos, writeIos);
        Double totalCacheHitsRatio = PerformanceUtils.percentRatio(totalCacheHitIos, totalIos);
        if (totalCacheHitsRatio != null) {
            // Make sure totalCacheHitsRatio always stays inside the range between read and write cache hits.
            Double smallestAllowed = PerformanceUtils.minPositive(readCacheHitRatio, writeCacheHitRatio);
            // Example: read 80 and write 40 with total 90 becomes max(40, 90) = 90, then min(80,
            // 90) = 80; a total of 30 becomes max(40, 30) = 40, then min(80, 40) = 40.
            totalCacheHitsRatio = PerformanceUtils.maxPositive(smallestAllowed, totalCacheHitsRatio);

            Double largestAllowed = PerformanceUtils.maxPositive(readCacheHitRatio, writeCacheHitRatio);
            totalCacheHitsRatio = PerformanceUtils.minPositive(largestAllowed, totalCacheHitsRatio);
        }

        // The field holds the newer snapshot's current value carried through the diff, so it is
        // not divided by the interval.
        Double writePendingInKB = PerformanceUtils.toPositiveDouble(pendingFlushCount);

        Double readResponseTime;
        Double writeResponseTime;
        // Rated counters are taken as they are, no need to calculate.
        if (arrayRatedStats.size() > 0) {
            readResponseTime = arrayRatedStats.get(currentRawSampleKey, "EMCResponseTimeReadRate");
            writeResponseTime = arrayRatedStats.get(currentRawSampleKey, "EMCResponseTimeWriteRate");
        } else {
            readResponseTime = PerformanceUtils.toPositiveDouble(this.readResponseTime);
            writeResponseTime = PerformanceUtils.toPositiveDouble(this.writeResponseTime);
        }


        derivedSample.setTotalThroughput(totalThroughput); // MB/s
        derivedSample.setReadThroughput(readThroughput); // MB/s
        derivedSample.setWriteThroughput(writeThroughput); // MB/s

        derivedSample.setTotalIops(totalIOPS);
        derivedSample.setReadIops(readIOPS);
        derivedSample.setWriteIops(writeIOPS);

        derivedSample.setTotalCacheHitRatio(totalCacheHitsRatio); // percent
        derivedSample.setReadCacheHitRatio(readCacheHitRatio); // percent
        derivedSample.setWriteCacheHitRatio(writeCacheHitRatio); // percent

        derivedSample.setWritePending(writePendingInKB); // KB
        // Cache size is converted to KB to match the unit of the write pending value.
        long cacheSizeInKB = cacheMegabytes.value(Capacity.Unit.KB_1024);
        Double cacheUtilization = null;
        // Utilization stays null when the cache size is not positive or write pending is undefined
        // or negative. Example: 2048 KB pending in a 1024 MB cache, which is 1048576 KB, gives
        // 2048 / 1048576 * 100 = 0.1953125 percent; dividing the Double keeps the fraction.
        if (cacheSizeInKB > 0 && !PerformanceUtils.isUndefinedOrNegative(writePendingInKB)) {
            cacheUtilization = writePendingInKB / cacheSizeInKB * 100;
        }
        derivedSample.setCacheUtilization(cacheUtilization); // percent

        derivedSample.setReadResponseTime(readResponseTime); // ms
        derivedSample.setWriteResponseTime(writeResponseTime); // ms
        // The total response time is the larger of read and write, not an IO-weighted mean as in
        // the node counters.
        derivedSample.setTotalResponseTime(PerformanceUtils.max(readResponseTime, writeResponseTime)); // ms
    }
}
