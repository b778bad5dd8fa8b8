/*
 * Holds one volume's performance counters and combines them, with -1 marking an unknown value.
 * diffFromNewer turns two snapshots into per-interval deltas. aggregateVolumesPrefCounters merges
 * several members into one result: read and write counts, byte counts and pending writes are
 * summed, response times take the maximum, and cache hit ratios are re-weighted by each member's
 * read or write count. The nested MetaVolumePerfInformation collects member counters under a name
 * and aggregates them on each request. In both paths a -1 in any input makes the matching output
 * -1, for every field other than interval.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.DiskSpecification;

import java.util.ArrayList;
import java.util.List;

public class VolumePerfCounters  {

    protected long interval;
    protected long numRead;
    protected long numWrite;
    protected long numReadByte;
    protected long numWriteByte;
    protected long readResponseTime;
    protected long writeResponseTime;
    protected long totalResponseTime;
    double readCacheHitRatio;
    double writeCacheHitRatio;
    double totalCacheHitRatio;
    long writePending;

    public VolumePerfCounters(long interval, long numRead, long numWrite, long numReadByte, long numWriteByte,
                              long readResponseTime, long writeResponseTime, long totalResponseTime,
                              double readCacheHitRatio, double writeCacheHitRatio, double totalCacheHitRatio,
                              long writePending) {
        this.interval = interval;
        this.numRead = numRead;
        this.numWrite = numWrite;
        this.numReadByte = numReadByte;
        this.numWriteByte = numWriteByte;
        this.readResponseTime = readResponseTime;
        this.writeResponseTime = writeResponseTime;
        this.totalResponseTime = totalResponseTime;
        this.readCacheHitRatio = readCacheHitRatio;
        this.writeCacheHitRatio = writeCacheHitRatio;
        this.totalCacheHitRatio = totalCacheHitRatio;
        this.writePending = writePending;
    }

    /**
     * Treats this object as the older snapshot and the argument as the newer one, so argument
     * order matters: swapping them turns every growing counter into -1. The interval is subtracted
     * directly, without the -1 check the other fields get. The result's cache hit fields are
     * differences between the two ratios, not ratios over the period.
     */
    public VolumePerfCounters diffFromNewer(VolumePerfCounters newer) {
        long intervalDiff = newer.interval - interval;
        long numReadDiff = subtractLong(numRead, newer.numRead);
        long numWriteDiff = subtractLong(numWrite, newer.numWrite);
        long numReadByteDiff = subtractLong(numReadByte, newer.numReadByte);
        long numWriteByteDiff = subtractLong(numWriteByte, newer.numWriteByte);
        long readResponseTimeDiff = subtractLong(readResponseTime, newer.readResponseTime);
        long writeResponseTimeDiff = subtractLong(writeResponseTime, newer.writeResponseTime);
        long totalResponseTimeDiff = subtractLong(totalResponseTime, newer.totalResponseTime);
        double readCacheHitRatioDiff = subtractDouble(readCacheHitRatio, newer.readCacheHitRatio);
        double writeCacheHitRatioDiff = subtractDouble(writeCacheHitRatio, newer.writeCacheHitRatio);
        double totalCacheHitRatioDiff = subtractDouble(totalCacheHitRatio, newer.totalCacheHitRatio);
        long writePendingDiff = subtractLong(writePending, newer.writePending);
        return new VolumePerfCounters(intervalDiff,
                numReadDiff, numWriteDiff, numReadByteDiff, numWriteByteDiff,
                readResponseTimeDiff, writeResponseTimeDiff, totalResponseTimeDiff,
                readCacheHitRatioDiff, writeCacheHitRatioDiff, totalCacheHitRatioDiff,
                writePendingDiff);
    }

    private long subtractLong(long older, long newer) {
        // Either side being unknown makes the difference unknown.
        if ((older == -1) || (newer == -1)) {
            return -1;
        }
        long diff = newer - older;
        // A counter that went down, for example older 100 and newer 40, gives -1 rather than -60,
        // so a delta is never negative.
        return diff < 0 ? -1 : diff;
    }

    private double subtractDouble(double older, double newer) {
        // The doubles are compared to -1 exactly, so only an exact -1 counts as unknown.
        if ((older == -1) || (newer == -1)) {
            return -1;
        }
        double diff = newer - older;
        return diff < 0 ? -1 : diff;
    }

    /**
     * Folds the members in list order. An empty list gives zero counts, bytes, response times and
     * interval, and -1 for all three cache hit values because there are no reads or writes to
     * divide by.
     */
    public static VolumePerfCounters aggregateVolumesPrefCounters(List<VolumePerfCounters> volumeMembersPref) {
        long totalReadHitIO = 0L;
        long totalWriteHitIO = 0L;
        long interval = 0L;
        long readIO = 0L;
        long writeIO = 0L;
        long numReadByte = 0L;
        long numWriteByte = 0L;
        long readResponseTime = 0L;
        long writeResponseTime = 0L;
        long totalResponseTime = 0L;
        long writePending = 0L;
        for (VolumePerfCounters volume: volumeMembersPref) {
            // Overwritten on each pass, so the result keeps the last member's interval rather than
            // a sum.
            interval = volume.getInterval();
            readIO = addKnown(readIO, volume.getNumRead());
            writeIO = addKnown(writeIO, volume.getNumWrite());
            numReadByte = addKnown(numReadByte, volume.getNumReadByte());
            numWriteByte = addKnown(numWriteByte, volume.getNumWriteByte());
            // Response times take the slowest member; because the start value is 0, the first
            // non-negative value replaces it.
            readResponseTime = maxKnown(readResponseTime, volume.getReadResponseTime());
            writeResponseTime = maxKnown( writeResponseTime, volume.getWriteResponseTime());
            totalResponseTime = maxKnown(totalResponseTime, volume.getTotalResponseTime());
            writePending = addKnown(writePending, volume.getWritePending());
            // Accumulates ratio times count as a weighted hit count; for example ratios 90 and 50
            // over 100 reads each give 14000, and dividing by 200 reads below yields 70.
            totalReadHitIO = addHits(totalReadHitIO, volume.getReadCacheHitRatio(), volume.getNumRead());
            totalWriteHitIO = addHits(totalWriteHitIO, volume.getWriteCacheHitRatio(), volume.getNumWrite());
        }
        // The division is on longs, so any remainder is dropped before the value is stored as a
        // double ratio; readIO > 0 also excludes the -1 marker and a zero read count.
        long readCachHit = readIO > 0 && totalReadHitIO != -1 ? totalReadHitIO / readIO : -1;
        long writeCacheHit = writeIO > 0 && totalWriteHitIO != -1 ? totalWriteHitIO / writeIO : -1;
        // The combined ratio pools reads and writes: 14000 read hits over 200 reads and 3000 write
        // hits over 100 writes give 17000 / 300 = 56. It is -1 if either side is unknown or there
        // is no IO at all.
        long totalCacheHit = readIO != -1 && writeIO != -1 && totalReadHitIO != -1 && totalWriteHitIO != -1
                && writeIO + readIO > 0 ? (totalWriteHitIO + totalReadHitIO) / (writeIO + readIO) : -1;

        return new VolumePerfCounters(interval,
                readIO, writeIO, numReadByte, numWriteByte, readResponseTime, writeResponseTime,
                totalResponseTime, readCachHit, writeCacheHit, totalCacheHit, writePending);
    }

    /**
     * Once any member is unknown, the total stays -1 for the rest of the loop.
     */
    private static long addKnown(long sum, long value) {
        return (sum == -1 || value == -1) ? -1 : sum + value;
    }

    private static long maxKnown(long current, long value) {
        return (current == -1 || value == -1) ? -1 : Math.max(current, value);
    }

    /**
     * The compound assignment casts the double product back to long, truncating toward zero, so
     * ratio 0.5 with count 3 adds 1.
     */
    private static long addHits(long sum, double ratio, long count) {
        if (sum == -1 || ratio == -1 || count == -1) {
            return -1;
        }
        sum += (ratio * count);
        return sum;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getNumRead() {
        return numRead;
    }

    public void setNumRead(long numRead) {
        this.numRead = numRead;
    }

    public long getNumWrite() {
        return numWrite;
    }

    public void setNumWrite(long numWrite) {
        this.numWrite = numWrite;
    }

    public long getNumReadByte() {
        return numReadByte;
    }

    public void setNumReadByte(long numReadByte) {
        this.numReadByte = numReadByte;
    }

    public long getNumWriteByte() {
        return numWriteByte;
    }

    public void setNumWriteByte(long numWriteByte) {
        this.numWriteByte = numWriteByte;
    }

    public long getReadResponseTime() {
        return readResponseTime;
    }

    public void setReadResponseTime(long readResponseTime) {
        this.readResponseTime = readResponseTime;
    }

    public long getWriteResponseTime() {
        return writeResponseTime;
    }

    public void setWriteResponseTime(long writeResponseTime) {
        this.writeResponseTime = writeResponseTime;
    }

    public long getTotalResponseTime() {
        return totalResponseTime;
    }

    public void setTotalResponseTime(long totalResponseTime) {
        this.totalResponseTime = totalResponseTime;
    }

    public double getReadCacheHitRatio() {
        return readCacheHitRatio;
    }

    public void setReadCacheHitRatio(double readCacheHitRatio) {
        this.readCacheHitRatio = readCacheHitRatio;
    }

    public double getWriteCacheHitRatio() {
        return writeCacheHitRatio;
    }

    public void setWriteCacheHitRatio(double writeCacheHitRatio) {
        this.writeCacheHitRatio = writeCacheHitRatio;
    }

    public double getTotalCacheHitRatio() {
        return totalCacheHitRatio;
    }

    public void setTotalCacheHitRatio(double totalCacheHitRatio) {
        this.totalCacheHitRatio = totalCacheHitRatio;
    }

    public long getWritePending() {
        return writePending;
    }

    public void setWritePending(long writePending) {
        this.writePending = writePending;
    }

    /**
     * Groups the member volumes of one meta volume under its name; callers fill the two lists
     * through the getters, which return the backing lists themselves.
     */
    public static class MetaVolumePerfInformation {

        private final String metaVolumeName;
        private final List<VolumePerfCounters> membersCounters;
        private final List<DiskSpecification> membersDiskSpec;

        public MetaVolumePerfInformation(String metaVolumeName) {
            membersCounters = new ArrayList<>();
            membersDiskSpec = new ArrayList<>();

            // A null name is rejected, so getMetaVolumeName never returns null.
            if (metaVolumeName == null) {
                throw new IllegalArgumentException("Meta Volume name can not be null");
            }
            this.metaVolumeName = metaVolumeName;
        }

        public List<VolumePerfCounters> getMembersCounters() {
            return membersCounters;
        }

        public List<DiskSpecification> getMembersDiskSpec() {
            return membersDiskSpec;
        }

        public String getMetaVolumeName() {
            return metaVolumeName;
        }

        /**
         * Recomputed from the current member list on every call, so it reflects members added
         * since the last call; the disk specs play no part.
         */
        public VolumePerfCounters getMetaVolumePerfCounters() {
            return aggregateVolumesPrefCounters(membersCounters);
        }
    }

}
