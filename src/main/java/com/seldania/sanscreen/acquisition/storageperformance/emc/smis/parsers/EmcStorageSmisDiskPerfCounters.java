/*
 * Holds cumulative per-disk read and write counts and kilobytes, turns two snapshots into deltas
 * with diffFromNewer, and converts a delta into read and write throughput and IOPS on a disk
 * sample. The interval field is a timestamp on raw snapshots and elapsed time on the delta, so the
 * conversion is meaningful only on an instance returned by diffFromNewer.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.MetricCalculator;
import com.seldania.sanscreen.acquisition.storageperformance.emc.smis.samples.EmcSmisServerDiskSample;

import java.math.BigInteger;

public class EmcStorageSmisDiskPerfCounters extends EmcStorageSmisPerfCounters {

    /**
     * Every rate in convertToDiskMeasurements is computed over this value; a zero interval, as
     * from two snapshots with the same time, is passed straight to MetricCalculator.
     */
    private final long interval;
    private final BigInteger numRead;
    private final BigInteger numWrite;
    private final BigInteger kbytesRead;
    private final BigInteger kbytesWritten;

    public EmcStorageSmisDiskPerfCounters(long interval, BigInteger numRead, BigInteger numWrite, BigInteger kbytesRead, BigInteger kbytesWritten) {
        this.interval = interval;
        this.numRead = numRead;
        this.numWrite = numWrite;
        this.kbytesRead = kbytesRead;
        this.kbytesWritten = kbytesWritten;
    }

    public BigInteger getNumRead() {
        return numRead;
    }

    public BigInteger getNumWrite() {
        return numWrite;
    }

    public BigInteger getKbytesRead() {
        return kbytesRead;
    }

    public BigInteger getKbytesWritten() {
        return kbytesWritten;
    }

    /**
     * earlier counter - this
     * latest counter - newer
     */
    public EmcStorageSmisDiskPerfCounters diffFromNewer(EmcStorageSmisDiskPerfCounters newer) {
        // Example: raw intervals of 1000 and 61000 give 60000 on the delta.
        long intervalDiff = newer.interval - this.interval;

        BigInteger numReadDiff = PerformanceUtils.diff(newer.numRead, numRead);
        BigInteger numWriteDiff = PerformanceUtils.diff(newer.numWrite, numWrite);
        BigInteger kbytesReadDiff = PerformanceUtils.diff(newer.kbytesRead, kbytesRead);
        BigInteger kbytesWrittenDiff = PerformanceUtils.diff(newer.kbytesWritten, kbytesWritten);

        return new EmcStorageSmisDiskPerfCounters(intervalDiff, numReadDiff, numWriteDiff, kbytesReadDiff, kbytesWrittenDiff);
    }

    public void convertToDiskMeasurements(EmcSmisServerDiskSample derivedSample) {
        // Kilobytes times 1024 gives bytes; reads and writes each get their own throughput, and no
        // total is computed here.
        Double readThroughput = MetricCalculator.calcThroughputInMbPerSec(PerformanceUtils.multiplyPositive(kbytesRead, 1024L), interval);
        Double writeThroughput = MetricCalculator.calcThroughputInMbPerSec(PerformanceUtils.multiplyPositive(kbytesWritten, 1024L), interval);
        Double readIOPS = MetricCalculator.calcIops(numRead, interval);
        Double writeIOPS = MetricCalculator.calcIops(numWrite, interval);

        derivedSample.setReadThroughput(readThroughput);
        derivedSample.setWriteThroughput(writeThroughput);
        derivedSample.setReadIops(readIOPS);
        derivedSample.setWriteIops(writeIOPS);
    }
}
