/*
 * Rolls per-volume performance samples up into per-storage-node samples. Node keys from the
 * mapping are visited in sorted order. For each node, the volume samples whose IDs map to it are
 * collected into one reusable scratch set, and the aggregates are written into the node's sample.
 * Response times and cache hit percent are averaged with IOPS as weights, while throughput and
 * IOPS are summed. Results land in the storageNodeSamples set the caller passes in.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Utility to transform Volume Sample Set into corresponding Storage Node Sample for supported metrics.
 */
public class StorageNodePerformanceTransformerFromVolume<SVS extends ServerVolumeSample, SSNS extends ServerStorageNodeSample> {

    /**
     * Volume IDs from the mapping are looked up in volumeSamples, and storageNodeSamples is
     * modified in place.
     */
    public void transform(final ServerSampleSet<SVS> volumeSamples,
                          final Map<String, Set<String>> storageNodeKeyToVolumeIds,
                          final ServerSampleSet<SSNS> storageNodeSamples) {
        // With no volume samples at all, the method returns before any node sample is fetched or
        // created.
        if (volumeSamples == null || volumeSamples.isEmpty()) {
            return;
        }

        // The TreeSet copy fixes a sorted node order that does not depend on the map's own
        // iteration order.
        final Set<String> sortedStorageNodeKeys = new TreeSet<>(storageNodeKeyToVolumeIds.keySet());
        // One scratch set, with the volume set's device key and metadata, serves every node and is
        // cleared before each fill.
        SampleSet<SVS> tempSampleSet = new SampleSet<>(volumeSamples.getDeviceKeyString(), volumeSamples.getSampleMetadata());

        for (String storageNodeKey : sortedStorageNodeKeys) {
            // The node sample is fetched or created before the empty check, so a node with no
            // mapped volumes still gets a sample, but none of its metrics is set here.
            final SSNS storageNodeSample = storageNodeSamples.getCreateSample(storageNodeKey);
            final Set<String> volumeIds = storageNodeKeyToVolumeIds.get(storageNodeKey);

            if (volumeIds == null || volumeIds.isEmpty()) {
                //Skip filling the sample if there is no volume mapped.
                continue;
            }

            tempSampleSet.clear();
            for (String volumeId : volumeIds) {
                // IDs without a matching volume sample are skipped, so a node's aggregates cover
                // only the volumes that reported.
                SVS currentVolumeSample = volumeSamples.getSample(volumeId);

                if (currentVolumeSample == null) {
                    continue;
                }
                tempSampleSet.addSample(currentVolumeSample);
            }

            // If none of the node's mapped volumes reported, its sample is left as fetched.
            if (tempSampleSet.hasSamples()) {

                // Weighting by IOPS lets busy volumes dominate. For example, 2 ms at 100 read IOPS
                // and 10 ms at 300 give (200+3000)/400 = 8 ms, not the plain mean of 6 ms.
                storageNodeSample.setReadResponseTime(tempSampleSet.weightedAverage(ServerVolumeSample.READ_RESPONSE_TIME,
                        ServerVolumeSample.READ_IOPS));
                storageNodeSample.setWriteResponseTime(tempSampleSet.weightedAverage(ServerVolumeSample.WRITE_RESPONSE_TIME,
                        ServerVolumeSample.WRITE_IOPS));
                storageNodeSample.setTotalResponseTime(tempSampleSet.weightedAverage(ServerVolumeSample.TOTAL_RESPONSE_TIME,
                        ServerVolumeSample.TOTAL_IOPS));

                // Throughput and IOPS add up across the node's volumes.
                storageNodeSample.setReadThroughput(tempSampleSet.sum(ServerVolumeSample.READ_THROUGHPUT));
                storageNodeSample.setWriteThroughput(tempSampleSet.sum(ServerVolumeSample.WRITE_THROUGHPUT));
                storageNodeSample.setTotalThroughput(tempSampleSet.sum(ServerVolumeSample.TOTAL_THROUGHPUT));

                storageNodeSample.setReadIops(tempSampleSet.sum(ServerVolumeSample.READ_IOPS));
                storageNodeSample.setWriteIops(tempSampleSet.sum(ServerVolumeSample.WRITE_IOPS));
                storageNodeSample.setTotalIops(tempSampleSet.sum(ServerVolumeSample.TOTAL_IOPS));

                storageNodeSample.setCacheHitPercent(tempSampleSet.weightedAveragePercent(ServerVolumeSample.TOTAL_CACHE_HIT_RATIO,
                        ServerVolumeSample.TOTAL_IOPS));
            }
        }
    }
}
