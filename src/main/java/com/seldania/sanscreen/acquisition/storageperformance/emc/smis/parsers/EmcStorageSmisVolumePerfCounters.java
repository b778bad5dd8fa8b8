/*
 * Holds one snapshot of a volume's cumulative SMI-S performance counters and turns pairs of
 * snapshots into per-volume measurements. The expected order is to take the older instance, call
 * diffFromNewer with the later one to get an instance of interval deltas whose timestampMs is the
 * elapsed milliseconds, then call convertToMeasurements on that delta to fill an
 * EmcSmisServerVolumeSample. Rates, response times and cache-hit percentages are derived only from
 * the delta instance, because timestampMs is passed on as the interval length.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers;

import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.MetricCalculator;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerVolumeSample;

import java.math.BigInteger;

import org.apache.log4j.Logger;

public class EmcStorageSmisVolumePerfCounters extends EmcStorageSmisPerfCounters {
    
    private static final Logger logger = Logger.getLogger(EmcStorageSmisVolumePerfCounters.class);
    
    /**
     * Snapshot time in ms for raw counters; in an instance built by diffFromNewer it holds the
     * elapsed ms between the two snapshots instead.
     */
    private final long timestampMs;
    private final BigInteger totalIos;
    private final BigInteger readIos;
    private final BigInteger writeIos;
    private final BigInteger kbytesRead;
    private final BigInteger kbytesWritten;
    /**
     * Summed read service time in microseconds over the sampledReads operations; the pair is
     * averaged into read latency by calcResponseTimeMs.
     */
    private final BigInteger sampledReadTimeUs;
    private final BigInteger sampledReads;
    /**
     * Summed write service time in microseconds over the sampledWrites operations, averaged the
     * same way as the read pair.
     */
    private final BigInteger sampledWriteTimeUs;
    private final BigInteger sampledWrites;
    private final BigInteger readCacheHitIos;
    private final BigInteger writeCacheHitIos;
    private final BigInteger totalCacheHitIos;
    private final BigInteger pendingFlushCount; 
    private final BigInteger pendingFlushCountLimit;

    /**
     * Package-private, so instances come from parsers in this package or from diffFromNewer; no
     * argument is checked, so null counters pass straight on to PerformanceUtils.
     */
    EmcStorageSmisVolumePerfCounters(long timestampMs, BigInteger totalIos,
            BigInteger readIos, BigInteger writeIos,
            BigInteger kbytesRead, BigInteger kbytesWritten,
            BigInteger sampledReadTimeUs, BigInteger sampledReads,
            BigInteger sampledWriteTimeUs, BigInteger sampledWrites,
            BigInteger readCacheHitIos, BigInteger writeCacheHitIos,
            BigInteger totalCacheHitIos,
            BigInteger pendingFlushCount, BigInteger pendingFlushCountLimit) {
        this.timestampMs = timestampMs;
        this.readIos = readIos;
        this.totalIos = totalIos;
        this.writeIos = writeIos;
        this.kbytesRead = kbytesRead;
        this.kbytesWritten = kbytesWritten;
        this.sampledReadTimeUs = sampledReadTimeUs;
        this.sampledReads = sampledReads;
        this.sampledWriteTimeUs = sampledWriteTimeUs;
        this.sampledWrites = sampledWrites;
        this.readCacheHitIos = readCacheHitIos;
        this.writeCacheHitIos = writeCacheHitIos;
        this.totalCacheHitIos = totalCacheHitIos;
        this.pendingFlushCount = pendingFlushCount;
        this.pendingFlushCountLimit = pendingFlushCountLimit;
    }
    
    /**
     * Call this on the older snapshot with the newer one; each counter becomes
     * PerformanceUtils.diff(newer, older) and the interval is newer minus this, so timestamps
     * 1,700,000 and 1,760,000 give a 60,000 ms interval, while passing an earlier snapshot gives a
     * negative one.
     */
    public EmcStorageSmisVolumePerfCounters diffFromNewer(EmcStorageSmisVolumePerfCounters newer) {
        final BigInteger totalIosDiff = PerformanceUtils.diff(newer.totalIos, this.totalIos);
        final BigInteger readIosDiff = PerformanceUtils.diff(newer.readIos, this.readIos);
        final BigInteger writeIosDiff = PerformanceUtils.diff(newer.writeIos, this.writeIos);
        final BigInteger kbytesReadDiff = PerformanceUtils.diff(newer.kbytesRead, this.kbytesRead);
        final BigInteger kbytesWrittenDiff = PerformanceUtils.diff(newer.kbytesWritten, this.kbytesWritten);
        final BigInteger sampledReadTimeUsDiff = PerformanceUtils.diff(newer.sampledReadTimeUs, this.sampledReadTimeUs);
        final BigInteger sampledReadsDiff = PerformanceUtils.diff(newer.sampledReads, this.sampledReads);
        final BigInteger sampledWriteTimeUsDiff = PerformanceUtils.diff(newer.sampledWriteTimeUs, this.sampledWriteTimeUs);
        final BigInteger sampledWritesDiff = PerformanceUtils.diff(newer.sampledWrites, this.sampledWrites);
        final BigInteger readHitIosDiff = PerformanceUtils.diff(newer.readCacheHitIos, this.readCacheHitIos);
        final BigInteger writeHitIosDiff = PerformanceUtils.diff(newer.writeCacheHitIos, this.writeCacheHitIos);
        final BigInteger totalHitIosDiff = PerformanceUtils.diff(newer.totalCacheHitIos, this.totalCacheHitIos);
        final BigInteger pendingFlushCountDiff = PerformanceUtils.diff(newer.pendingFlushCount, this.pendingFlushCount);
        final BigInteger pendingFlushCountLimitDiff = PerformanceUtils.diff(newer.pendingFlushCountLimit, this.pendingFlushCountLimit);
        return new  EmcStorageSmisVolumePerfCounters(newer.timestampMs - this.timestampMs,
                totalIosDiff, readIosDiff, writeIosDiff,
                kbytesReadDiff, kbytesWrittenDiff,
                sampledReadTimeUsDiff, sampledReadsDiff,
                sampledWriteTimeUsDiff, sampledWritesDiff,
                readHitIosDiff, writeHitIosDiff, totalHitIosDiff,
                pendingFlushCountDiff, pendingFlushCountLimitDiff);
    }
    
    /**
     * Must run on a delta from diffFromNewer, since throughput and IOPS take timestampMs as the
     * interval; every setter called here is written, with null where a value cannot be derived,
     * and volumeSampleKey only appears in the rejected-latency warning.
     */
    public void convertToMeasurements(EmcSmisServerVolumeSample derivedSample, final String volumeSampleKey) {
        // Kilobytes are scaled by 1024 to bytes before the throughput calculation, so 2,048 KB
        // becomes 2,097,152 bytes.
        Double readThroughput = MetricCalculator.calcThroughputInMbPerSec(PerformanceUtils.multiplyPositive(kbytesRead, 1024L), timestampMs);
        Double writeThroughput = MetricCalculator.calcThroughputInMbPerSec(PerformanceUtils.multiplyPositive(kbytesWritten, 1024L), timestampMs);

        Double readIOPS = MetricCalculator.calcIops(readIos, timestampMs);
        Double writeIOPS = MetricCalculator.calcIops(writeIos, timestampMs);
        Double readResponseTimeMs = calcResponseTimeMs(sampledReadTimeUs, sampledReads, volumeSampleKey);
        Double writeResponseTimeMs = calcResponseTimeMs(sampledWriteTimeUs, sampledWrites, volumeSampleKey);
        // Each hit ratio is a percentage of the matching I/O count from the same interval.
        Double readCacheHitRatio = PerformanceUtils.percentRatio(readCacheHitIos, readIos);
        Double writeCacheHitRatio = PerformanceUtils.percentRatio(writeCacheHitIos, writeIos);
        Double totalCacheHitsRatio = PerformanceUtils.percentRatio(totalCacheHitIos, totalIos);
        if (totalCacheHitsRatio != null) {
            // Keep the total hit ratio between the read and write hit ratios
            Double smallestAllowed = PerformanceUtils.minPositive(readCacheHitRatio, writeCacheHitRatio);
            totalCacheHitsRatio = PerformanceUtils.maxPositive(smallestAllowed, totalCacheHitsRatio);
            Double largestAllowed = PerformanceUtils.maxPositive(readCacheHitRatio, writeCacheHitRatio);
            totalCacheHitsRatio = PerformanceUtils.minPositive(largestAllowed, totalCacheHitsRatio);
        }
        // Write pending is taken from this instance's pendingFlushCount as is, with no division by
        // the interval.
        Double writePending = PerformanceUtils.toPositiveDouble(pendingFlushCount);
        
        derivedSample.setReadResponseTime(readResponseTimeMs);
        derivedSample.setWriteResponseTime(writeResponseTimeMs);
        // Total latency is the larger of read and write latency, not an I/O-weighted average.
        derivedSample.setTotalResponseTime(PerformanceUtils.max(readResponseTimeMs, writeResponseTimeMs));
        derivedSample.setReadCacheHitRatio(readCacheHitRatio);
        derivedSample.setWriteCacheHitRatio(writeCacheHitRatio);
        derivedSample.setTotalCacheHitRatio(totalCacheHitsRatio);
        derivedSample.setReadThroughput(readThroughput);
        derivedSample.setWriteThroughput(writeThroughput);
        // Totals for throughput and IOPS are the sum of the read and write values.
        derivedSample.setTotalThroughput(PerformanceUtils.sumNonNegativeValues(readThroughput, writeThroughput));
        derivedSample.setReadIOPs(readIOPS);
        derivedSample.setWriteIOPs(writeIOPS);
        derivedSample.setTotalIops(PerformanceUtils.sumNonNegativeValues(readIOPS, writeIOPS));
        // These counters yield no partial-block ratio, so it is set explicitly to null.
        derivedSample.setPartialBlocksRatio(null);
        derivedSample.setWritePending(writePending);
    }
    
    /**
     * Upper bound for a plausible average response time in ms; averages at or above it are
     * rejected.
     */
    private static final long BOGUS_VALUE = 10L * 60L * 1000L; // 10 minutes in milliseconds  
    /**
     * Averages latency per operation in ms by dividing microseconds by 1000 and then by the
     * operation count; 5,000,000 us over 1,000 reads gives 5.0 ms.
     */
    private static Double calcResponseTimeMs(BigInteger elapsedTimeUs, BigInteger opsCount, final String volumeSampleKey) {
        // Missing or negative inputs give no measurement rather than a misleading average.
        if (PerformanceUtils.hasAnyUndefinedOrNegative(opsCount, elapsedTimeUs)) {
            return null;
        }
        // Zero operations in the interval means there is no latency to report, so 0.0 is returned
        // instead of dividing by zero.
        double value = BigInteger.ZERO.equals(opsCount) 
                    ?   0.0
                    :   (((elapsedTimeUs.longValue() / 1000.0) / opsCount.longValue()));
        if (value < BOGUS_VALUE) {
            return value;
        }
        else {
            final String message = "Response time " + value + " has bogus value for volume " + volumeSampleKey;
            logger.warn(PackageContext.getLogPrefix() + " - " + message);
            return null;
        }
    }
}
