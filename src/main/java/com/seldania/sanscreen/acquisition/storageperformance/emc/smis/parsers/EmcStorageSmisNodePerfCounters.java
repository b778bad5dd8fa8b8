/*
 * Holds cumulative SMI-S counters for a storage node and builds a node sample from the difference
 * between two snapshots. diffFromNewer subtracts every counter, older from newer, and stores the
 * elapsed time in the interval field. convertToSample then derives IOPS, throughput split by read
 * and write share, utilization from idle time, cache-hit percent and response times. Response
 * times come from the rated-stats map when it has any entry and from the raw deltas otherwise, and
 * the total is a weighted mean of read and write.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers;

import com.seldania.commons.util.MapOfMaps;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.MetricCalculator;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerStorageNodeSample;

import java.math.BigInteger;

public class EmcStorageSmisNodePerfCounters extends EmcStorageSmisPerfCounters {

    /**
     * A timestamp on raw snapshots and elapsed time on the delta; every rate in convertToSample is
     * computed over it.
     */
    private final long interval;
    private final BigInteger totalIOs;
    private final BigInteger numRead;
    private final BigInteger numWrite;
    /**
     * Only a combined transfer count exists, so read and write throughput are estimated from the
     * IO counts.
     */
    private final BigInteger kbytesTransferred;
    private final BigInteger readResponseTime;
    private final BigInteger writeResponseTime;
    private final BigInteger totalResponseTime;
    private final BigInteger totalNumCacheHits;
    /**
     * Idle and collection time counts are used only as a ratio of each other, so their unit
     * cancels out.
     */
    private final BigInteger idleTimeCount;
    private final BigInteger collectionTimeCount;

    public EmcStorageSmisNodePerfCounters(long interval, BigInteger totalIOs, BigInteger numRead, BigInteger numWrite, BigInteger kbytesTransferred, BigInteger readResponseTime, BigInteger writeResponseTime, BigInteger totalResponseTime, BigInteger totalNumCacheHits, BigInteger idleTimeCount, BigInteger collectionTimeCount) {
        this.interval = interval;
        this.totalIOs = totalIOs;
        this.numRead = numRead;
        this.numWrite = numWrite;
        this.kbytesTransferred = kbytesTransferred;
        this.readResponseTime = readResponseTime;
        this.writeResponseTime = writeResponseTime;
        this.totalResponseTime = totalResponseTime;
        this.totalNumCacheHits = totalNumCacheHits;
        this.idleTimeCount = idleTimeCount;
        this.collectionTimeCount = collectionTimeCount;
    }

    /**
     * earlier counter - this
     * latest counter - newer
     */
    public EmcStorageSmisNodePerfCounters diffFromNewer(EmcStorageSmisNodePerfCounters newer) {
        // Example: snapshots at 1000 and 61000 give an interval of 60000 on the delta.
        long intervalDiff = newer.interval - this.interval;

        BigInteger totalIOsDiff = PerformanceUtils.diff(newer.totalIOs, totalIOs);
        BigInteger numReadDiff = PerformanceUtils.diff(newer.numRead, numRead);
        BigInteger numWriteDiff = PerformanceUtils.diff(newer.numWrite, numWrite);
        BigInteger kbytesTransferredDiff = PerformanceUtils.diff(newer.kbytesTransferred, kbytesTransferred);
        BigInteger readResponseTimeDiff = PerformanceUtils.diff(newer.readResponseTime, readResponseTime);
        BigInteger writeResponseTimeDiff = PerformanceUtils.diff(newer.writeResponseTime, writeResponseTime);
        BigInteger totalResponseTimeDiff = PerformanceUtils.diff(newer.totalResponseTime, totalResponseTime);
        // Holds the delta of the cache hit counts, which fills the result's totalNumCacheHits.
        BigInteger totalCacheHitRatioDiff = PerformanceUtils.diff(newer.totalNumCacheHits, totalNumCacheHits);
        BigInteger idleTimeDiff = PerformanceUtils.diff(newer.idleTimeCount, idleTimeCount);
        BigInteger collectionTimeCountDiff = PerformanceUtils.diff(newer.collectionTimeCount, collectionTimeCount);

        return new EmcStorageSmisNodePerfCounters(intervalDiff, totalIOsDiff, numReadDiff, numWriteDiff, kbytesTransferredDiff, readResponseTimeDiff, writeResponseTimeDiff, totalResponseTimeDiff, totalCacheHitRatioDiff, idleTimeDiff, collectionTimeCountDiff);
    }


    public void convertToSample(EmcSmisServerStorageNodeSample derivedSample,
                                String currentRawSampleKey,
                                MapOfMaps<String, String, Double> nodeRatedStats) {
        Double readIOPS = MetricCalculator.calcIops(numRead, interval);
        Double writeIOPS = MetricCalculator.calcIops(numWrite, interval);

        Double totalThroughput = MetricCalculator.calcThroughputInMbPerSec(PerformanceUtils.multiplyPositive(kbytesTransferred, 1024L), interval);
        Double readThroughput = null;
        Double writeThroughput = null;
        // split the total throughput between reads and writes by their share of the IO count
        if (totalThroughput != null
                && (!PerformanceUtils.isUndefinedOrNegative(numRead) || !PerformanceUtils.isUndefinedOrNegative(numWrite))) {
            // With only one usable count, the whole total goes to that side and the other side
            // stays null.
            if (PerformanceUtils.isUndefinedOrNegative(numRead)) {
                readThroughput = null;
                writeThroughput = totalThroughput;
            } else if (PerformanceUtils.isUndefinedOrNegative(numWrite)) {
                readThroughput = totalThroughput;
                writeThroughput = null;
            } else {
                BigInteger numTotal = numRead.add(numWrite);
                // Zero IOs on both sides reports 0 for both instead of dividing by zero.
                if (BigInteger.ZERO.equals(numTotal)) {
                    readThroughput = 0d;
                    writeThroughput = 0d;
                } else {
                    double readRatio = numRead.doubleValue() / numTotal.doubleValue();
                    readThroughput = totalThroughput * readRatio;
                    writeThroughput = totalThroughput * (1 - readRatio);
                }
            }
        }
        Double idleTimePercentRatio = PerformanceUtils.percentRatio(idleTimeCount, collectionTimeCount);
        // Utilization is the busy share: 250 idle out of 1000 collected gives 25 percent idle, so
        // 75 percent.
        Double utilization = (idleTimePercentRatio == null) ? (null) : (100 - idleTimePercentRatio);
        Double cacheHitPercent = PerformanceUtils.percentRatio(totalNumCacheHits, totalIOs);

        Boolean accessed = null;
        if (!PerformanceUtils.isUndefinedOrNegative(numRead) || !PerformanceUtils.isUndefinedOrNegative(numWrite)) {
            accessed = PerformanceUtils.isPositive(numRead) || PerformanceUtils.isPositive(numWrite);
        }

        Double readResponseTime;
        Double writeResponseTime;
        // Rated counters are taken as they are, no need to calculate.
        if (nodeRatedStats.size() > 0) {
            readResponseTime = nodeRatedStats.get(currentRawSampleKey, "EMCResponseTimeReadRate");
            writeResponseTime = nodeRatedStats.get(currentRawSampleKey, "EMCResponseTimeWriteRate");
        } else {
            readResponseTime = PerformanceUtils.toPositiveDouble(this.readResponseTime);
            writeResponseTime = PerformanceUtils.toPositiveDouble(this.writeResponseTime);
        }

        derivedSample.setReadIops(readIOPS);
        derivedSample.setWriteIops(writeIOPS);
        derivedSample.setReadResponseTime(readResponseTime); // ms
        derivedSample.setWriteResponseTime(writeResponseTime); // ms

        // These read back the values just set, so the four setters above must run first. Example:
        // read 2 ms at 300 IOPS and write 6 ms at 100 IOPS weight to (600 + 600) / 400 = 3 ms.
        Double[] values = {derivedSample.getReadResponseTime(), derivedSample.getWriteResponseTime()};
        Double[] weights = {derivedSample.getReadIops(), derivedSample.getWriteIops()};
        derivedSample.setTotalResponseTime(PerformanceUtils.weightedAverage(values, weights)); // ms
        derivedSample.setReadThroughput(readThroughput); // MB/s
        derivedSample.setWriteThroughput(writeThroughput); // MB/s
        derivedSample.setTotalThroughput(totalThroughput); // MB/s

        derivedSample.setUtilization(utilization); // percent
        derivedSample.setCacheHitPercent(cacheHitPercent); // percent
        // Set explicitly to null, since no counter here feeds it.
        derivedSample.setDiskReadsReplaced(null);
    }

    public BigInteger getNumRead() {
        return numRead;
    }

    public BigInteger getNumWrite() {
        return numWrite;
    }
}
