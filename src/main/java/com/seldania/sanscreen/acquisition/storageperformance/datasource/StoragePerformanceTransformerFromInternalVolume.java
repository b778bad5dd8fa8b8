/*
 * Aggregates all internal volume samples of one storage into a single storage-level sample stored
 * under the given key. Response times are averaged with the matching IOPS as weights. Throughput,
 * IOPS, write pending and other IOPS are summed. IO density is then derived from the summed IOPS
 * and the volumes' total used capacity. The order matters, because the density step reads back the
 * IOPS values just set on the derived sample.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility to transform Internal Volume Sample Set into Storage Sample for supported metrics.
 */
public class StoragePerformanceTransformerFromInternalVolume<SIVS extends ServerInternalVolumeSample, SSS extends ServerStorageSample> {

    /**
     * key names the storage sample to fill. It is fetched or created in storageSamples, and every
     * metric set below is overwritten on each call.
     */
    public void transform(final ServerSampleSet<SIVS> internalVolumeSamples,
                          final ServerSampleSet<SSS> storageSamples,
                          final String key) {
        // With no internal volumes, no storage sample is created or touched by this call.
        if (internalVolumeSamples == null || internalVolumeSamples.isEmpty()) {
            return;
        }

        // Only this one sample in storageSamples is touched; other entries are left alone.
        final SSS derivedSample = storageSamples.getCreateSample(key);
        derivedSample.setReadResponseTime(internalVolumeSamples
                .weightedAverage(ServerInternalVolumeSample.READ_RESPONSE_TIME,
                        ServerInternalVolumeSample.READ_IOPS));
        derivedSample.setWriteResponseTime(internalVolumeSamples
                .weightedAverage(ServerInternalVolumeSample.WRITE_RESPONSE_TIME,
                        ServerInternalVolumeSample.WRITE_IOPS));
        derivedSample.setTotalResponseTime(internalVolumeSamples
                .weightedAverage(ServerInternalVolumeSample.TOTAL_RESPONSE_TIME,
                        ServerInternalVolumeSample.TOTAL_IOPS));

        derivedSample.setReadThroughput(internalVolumeSamples
                .sum(ServerInternalVolumeSample.READ_THROUGHPUT));
        derivedSample.setWriteThroughput(internalVolumeSamples
                .sum(ServerInternalVolumeSample.WRITE_THROUGHPUT));
        derivedSample.setTotalThroughput(internalVolumeSamples
                .sum(ServerInternalVolumeSample.TOTAL_THROUGHPUT));

        derivedSample.setReadIops(internalVolumeSamples
                .sum(ServerInternalVolumeSample.READ_IOPS));
        derivedSample.setWriteIops(internalVolumeSamples
                .sum(ServerInternalVolumeSample.WRITE_IOPS));
        derivedSample.setTotalIops(internalVolumeSamples
                .sum(ServerInternalVolumeSample.TOTAL_IOPS));

        // Write pending is summed across volumes rather than averaged.
        derivedSample.setWritePending(internalVolumeSamples
                .sum(ServerInternalVolumeSample.WRITE_PENDING));

        derivedSample.setOtherIops(internalVolumeSamples
                .sum(ServerInternalVolumeSample.OTHER_IOPS));

        // IO density is computed against the summed used capacity of all internal volumes
        List<Numeric> usedCapacityBytes = new ArrayList<>(internalVolumeSamples.size());
        // Each volume's used capacity is collected as-is, undefined values included; sumDefined
        // then combines them.
        for (SIVS serverInternalVolumeSample : internalVolumeSamples.getSamples()) {
            usedCapacityBytes.add(serverInternalVolumeSample.getUsedCapacityBytes());
        }
        // Summing the defined capacities means, for example, that volumes at 100 and 300 units
        // plus one with undefined capacity give a total of 400.
        Numeric totalUsedCapacityBytes = Numerics.sumDefined(
                usedCapacityBytes.toArray(new Numeric[usedCapacityBytes.size()]));
        // Density uses the summed IOPS set above against the total capacity, not a per-volume
        // average. A volume with heavy IO on little capacity therefore moves the result only
        // through its share of the totals.
        derivedSample.setReadIoDensity(PerformanceUtils.ioDensity(
                derivedSample.getReadIops(), totalUsedCapacityBytes));
        derivedSample.setWriteIoDensity(PerformanceUtils.ioDensity(
                derivedSample.getWriteIops(), totalUsedCapacityBytes));
        derivedSample.setTotalIoDensity(PerformanceUtils.ioDensity(
                derivedSample.getTotalIops(), totalUsedCapacityBytes));
    }
}
