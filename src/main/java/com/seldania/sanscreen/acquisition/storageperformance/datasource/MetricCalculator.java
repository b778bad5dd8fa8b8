package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.DiskSpecification;
import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;

import java.math.BigInteger;
import java.util.Collection;

/**
 * An utility class that contains base metric estimation formulas.
 */
public class MetricCalculator {

    private MetricCalculator() {}

    /**
     * Method to calculate access time metric value from device raw data.
     *
     * @param numIO                 number of IO requests (NVDM value)
     * @param byteIO                bytes of IO (IVDM value)
     * @param diskSpecifications    internal specification for the disk details underlying the volume
     * @return value of access time metric
     */
    public static double figureOutAccessTime(long numIO, long byteIO, Collection<DiskSpecification> diskSpecifications) {
        // Returns -1 (widened to -1.0) when there is no disk specification, and 0 when there were
        // no requests, which also avoids dividing by zero. Otherwise the result is the volume
        // service time for the window divided by the request count, i.e. the time per request.
        return (diskSpecifications == null || diskSpecifications.size() == 0) ? -1L :
                numIO == 0 ? 0 : getVolumeServiceTimeMillis(byteIO, numIO, diskSpecifications) / numIO;
    }

    /**
     * Calculates disk utilization using disk spec and IO raw data from window.
     * If any of specified NVDM or IVDM which comes from device is negative or undefined,
     * then it will return null since windowIoProcessingTime is not valid in such case.
     *
     * @param deltaBytes    bytes of IO (IVDM value)
     * @param deltaNumRequest   number of IO requests (NVDM value)
     * @param deltaTimeMs       actual time which data were collected during
     * @param diskSpecification internal specification for the disk information
     * @return  utilization metric value (percent). null if numIO or byteIO is undefined or negative.
     */
    public static Double calcDiskUtilization(double deltaBytes, double deltaNumRequest, long deltaTimeMs,
                                             DiskSpecification diskSpecification) {
        // Reject bad counters before any arithmetic, so an undefined or negative delta never turns
        // into a utilization value.
        if (PerformanceUtils.hasAnyUndefinedOrNegative(deltaBytes, deltaNumRequest)) {
            return null;
        }

        // Example: 15000 rpm gives 2 ms latency; with a 3 ms seek, access is 5 ms. At rate 100
        // (104857.6 bytes per ms), a 65536-byte request transfers in 0.625 ms. 100 requests take
        // 562.5 ms, compared here with the window length.
        final double serviceTimeMs = getDiskServiceTimeMillis(deltaBytes, deltaNumRequest, diskSpecification);
        return PerformanceUtils.percentRatio(serviceTimeMs, (double) deltaTimeMs);
    }

    /**
     * See {@link #calcDiskUtilization(double, double, long, DiskSpecification)}.
     * Just BigInteger version of the method.
     *
     * @param deltaBytes    bytes of IO (IVDM value)
     * @param deltaNumRequest   number of IO requests (NVDM value)
     * @param deltaTimeMs       actual time which data were collected during
     * @param diskSpecification internal specification for the disk information
     * @return  utilization metric value (percent). null if numIO or byteIO is undefined or negative.
     */
    public static Double calcDiskUtilization(BigInteger deltaBytes, BigInteger deltaNumRequest, long deltaTimeMs,
                                             DiskSpecification diskSpecification) {
        // Checked here before doubleValue(); values above 2^53 lose precision in the conversion.
        if (PerformanceUtils.hasAnyUndefinedOrNegative(deltaBytes, deltaNumRequest)) {
            return null;
        }
        return calcDiskUtilization(deltaBytes.doubleValue(), deltaNumRequest.doubleValue(), deltaTimeMs, diskSpecification);
    }

    /**
     * Calculates throughput from the IVDM value.
     * If IVDM is negative or undefined, then it will return null since IVDM isn't valid value in such case.
     *
     * @param deltaBytes    bytes of IO (IVDM value)
     * @param deltaTimeMs    actual time which data were collected during
     * @return throughput metric value (MiBps). null if IVDM is undefined or negative.
     */
    public static Double calcThroughputInMbPerSec(Double deltaBytes, long deltaTimeMs) {
        // A zero-length window returns null rather than dividing by zero.
        if (deltaBytes == null || deltaBytes < 0 || deltaTimeMs == 0) {
            return null;
        }

        // Zero bytes returns 0.0 without needing the window length.
        if (deltaBytes == 0) {
            return 0.0;
        }

        // Bytes to MiB, then divide by seconds. Example: 10485760 bytes over 5000 ms gives 10 MiB
        // / 5 s = 2.0.
        double deltaBytesMb = (deltaBytes / 1024) / 1024;
        double deltaTimeSec = deltaTimeMs / 1000.0;
        return deltaBytesMb / deltaTimeSec;
    }

    /**
     * See {@link #calcThroughputInMbPerSec(Double, long)}.
     * Just BigInteger version of the method.
     *
     * @param deltaBytes    bytes of IO (IVDM value)
     * @param deltaTimeMs    actual time which data were collected during
     * @return throughput metric value (MiBps). null if IVDM is undefined or negative.
     */
    public static Double calcThroughputInMbPerSec(BigInteger deltaBytes, long deltaTimeMs) {
        // Only null is checked here; negative values and zero windows are rejected by the Double
        // overload. Zero bytes returns 0.0 even for a zero-length window, where the Double
        // overload would return null.
        if (deltaBytes == null) {
            return null;
        }

        if (BigInteger.ZERO.equals(deltaBytes)) {
            return 0.0;
        }

        return calcThroughputInMbPerSec(deltaBytes.doubleValue(), deltaTimeMs);
    }

    /**
     * Calculates Io operations per second from the NVDM value.
     * If NVDM is negative or undefined, then it will return null since NVDM isn't valid value in such case.
     *
     * @param deltaNumRequest    number of IO requests (NVDM value)
     * @return number of IO operations per second. null if NVDM is undefined or negative.
     */
    public static Double calcIops(Double deltaNumRequest, long deltaTimeMs) {
        // A zero-length window returns null rather than dividing by zero.
        if (deltaNumRequest == null || deltaNumRequest < 0 || deltaTimeMs == 0) {
            return null;
        }

        if (deltaNumRequest == 0) {
            return 0.0;
        }
        // Example: 500 requests over 2000 ms gives 500 / 2.0 = 250.0.
        double deltaTimeSeconds = deltaTimeMs / 1000.0;
        return (deltaNumRequest / deltaTimeSeconds);
    }

    /**
     * See {@link #calcIops(Double, long)}.
     * Just BigInteger version of the method.
     *
     * @param deltaNumRequest    number of IO requests (NVDM value)
     * @return number of IO operations per second. null if NVDM is undefined or negative.
     */
    public static Double calcIops(BigInteger deltaNumRequest, long deltaTimeMs) {
        if (deltaNumRequest == null) {
            return null;
        }

        // Zero requests returns 0.0 even for a zero-length window, unlike the Double overload.
        if (BigInteger.ZERO.equals(deltaNumRequest)) {
            return 0.0;
        }

        return calcIops(deltaNumRequest.doubleValue(), deltaTimeMs);
    }

    //Time (in milliseconds) to transfer the average request's bytes at the disk's potential transfer rate.
    private static double getDiskTransferTimeMillis(double deltaBytes, double deltaNumRequest,
                                                   DiskSpecification diskSpecification) {
        double avgBytesPerRequest = getAverageBytesPerRequest(deltaBytes, deltaNumRequest);
        // Dividing bytes per second by 1000 gives bytes per ms, so the quotient below is in
        // milliseconds. A zero rate makes the quotient infinite, or NaN with zero bytes.
        double diskPotentialTransferRate = getDiskPotentialTransferRateBytesPerSecond(diskSpecification) / 1000.0;
        return avgBytesPerRequest / diskPotentialTransferRate;
    }

    private static long getDiskPotentialTransferRateBytesPerSecond(DiskSpecification diskSpecification) {
        // The L suffixes keep the MiB-to-bytes product in long arithmetic.
        return diskSpecification.getPotentialTransferRate() * 1024L * 1024L;
    }

    private static double getAverageBytesPerRequest(double deltaBytes, double deltaNumRequest) {
        // Zero requests yields 0 instead of NaN from 0/0.
        return deltaNumRequest == 0 ? 0 : deltaBytes / deltaNumRequest;
    }

    //Disk Service Time is the time interval required to satisfy a disk operation, from the time the
    //disk driver receives an operation, until the time the operation is completed. This time does not include the
    //time the operation waits in the driver queue. The average response time is the sum of the average wait time
    //and the average service time.
    private static double getDiskServiceTimeMillis(double deltaBytes, double deltaNumRequest,
            DiskSpecification diskSpecification) {
        double diskAccessTimeMS = getDiskAccessTimeMillis(diskSpecification);
        double diskTransferTimeMS = getDiskTransferTimeMillis(deltaBytes, deltaNumRequest, diskSpecification);
        // Per-request access plus transfer time, scaled by the number of requests in the window.
        return deltaNumRequest * (diskAccessTimeMS + diskTransferTimeMS);
    }

    /**
     * Each disk is charged the whole volume load, the slowest disk is taken, and that time is
     * divided by the disk count. An empty collection returns 0, because the divisor is at least 1.
     */
    public static double getVolumeWriteServiceTimeMillis(long deltaBytes, long deltaNumRequest,
                                                         Collection<DiskSpecification> diskSpecifications) {
        double res = 0;
        for (DiskSpecification diskSpecification : diskSpecifications) {
            res = Math.max(res, getDiskServiceTimeMillis(deltaBytes, deltaNumRequest, diskSpecification));
        }
        // Divide by number of disks to get the time for write requests to the volume:
        int disks = (diskSpecifications.size() > 1) ? diskSpecifications.size() : 1;
        return res / disks;
    }

    /**
     * The collection must be non-empty: with no disks this computes 0/0 = NaN. figureOutAccessTime
     * checks for that before calling.
     */
    private static double getVolumeServiceTimeMillis(long deltaBytes, long deltaNumRequest,
                                                             Collection<DiskSpecification> diskSpecifications) {
        double res = 0;

        for (DiskSpecification diskSpecification : diskSpecifications) {
            double diskServiceTimeMS = getDiskServiceTimeMillis(deltaBytes, deltaNumRequest, diskSpecification);
            res = Math.max(res, diskServiceTimeMS);
        }

        int numDisks = diskSpecifications.size();
        return res / numDisks;
    }

    //Disk Access Time is the average time interval required to move the disk head over the tracks (cylinders) of
    //a disk drive, in order to read or write from the requested data. In other words, it is time required for the
    //disk head to move to the requested track (cylinder). It is equal to the sum of Disk Seek Time and
    //Disk Latency Time.
    private static double getDiskAccessTimeMillis(DiskSpecification diskSpecification) {
        double diskAverageLatancyMS = getDiskAverageLatencyMillis(diskSpecification);
        return diskAverageLatancyMS + diskSpecification.getSeekTimeMs();
    }

    //Disk Latency Time is the average time interval it takes for a disk drive to pick-up (bring the disk head over
    //the requested data), given that the disk head is already over the right track (cylinder), averaged over all
    //disk operations.
    private static double getDiskAverageLatencyMillis(DiskSpecification diskSpecification) {
        // RPM / 60000 gives revolutions per ms. Average latency is half a revolution, so 15000 rpm
        // gives 0.25 per ms and 2 ms. Zero speed gives 0 latency.
        final double speed = diskSpecification.getSpeed() / 60000.0;
        return speed == 0 ? 0 : (1 / speed) / 2.0;
    }

}
