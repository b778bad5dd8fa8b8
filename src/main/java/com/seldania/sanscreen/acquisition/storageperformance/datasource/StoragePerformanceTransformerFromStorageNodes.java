/*
 * Rolls a set of storage-node samples up into one storage sample under the given key. Throughput
 * and IOPS are summed across nodes. Response times and the cache hit ratio are averaged, weighted
 * by the matching IOPS metric. Each metric is read straight from the node set, so the setters can
 * run in any order.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;

public class StoragePerformanceTransformerFromStorageNodes<SNS extends ServerStorageNodeSample, SSS extends ServerStorageSample> {

	public void transform(final ServerSampleSet<SNS> storageNodeSamples, final ServerSampleSet<SSS> storageSamples, final String key) {
		// Returning before getCreateSample means a null or empty node set leaves the storage set
		// untouched rather than adding a blank sample.
		if (storageNodeSamples == null || storageNodeSamples.isEmpty()) {
			return;
		}

		final SSS derivedSample = storageSamples.getCreateSample(key);

		// Weighting by IOPS lets busy nodes dominate. With nodes at 2 ms/100 read IOPS and 10
		// ms/300 read IOPS, the result is (200+3000)/400 = 8 ms.
		derivedSample.setReadResponseTime(storageNodeSamples.weightedAverage(ServerStorageNodeSample.READ_RESPONSE_TIME, ServerStorageNodeSample.READ_IOPS));
		derivedSample.setWriteResponseTime(storageNodeSamples.weightedAverage(ServerStorageNodeSample.WRITE_RESPONSE_TIME, ServerStorageNodeSample.WRITE_IOPS));
		derivedSample.setTotalResponseTime(storageNodeSamples.weightedAverage(ServerStorageNodeSample.TOTAL_RESPONSE_TIME, ServerStorageNodeSample.TOTAL_IOPS));
		derivedSample.setReadThroughput(storageNodeSamples.sum(ServerStorageNodeSample.READ_THROUGHPUT));
		derivedSample.setWriteThroughput(storageNodeSamples.sum(ServerStorageNodeSample.WRITE_THROUGHPUT));
		derivedSample.setTotalThroughput(storageNodeSamples.sum(ServerStorageNodeSample.TOTAL_THROUGHPUT));
		derivedSample.setReadIops(storageNodeSamples.sum(ServerStorageNodeSample.READ_IOPS));
		derivedSample.setWriteIops(storageNodeSamples.sum(ServerStorageNodeSample.WRITE_IOPS));
		derivedSample.setTotalIops(storageNodeSamples.sum(ServerStorageNodeSample.TOTAL_IOPS));
		// The cache hit ratio is weighted by total IOPS, through the percent variant of the
		// weighted average.
		derivedSample.setTotalCacheHitRatio(storageNodeSamples.weightedAveragePercent(ServerStorageNodeSample.CACHE_HIT_RATIO, ServerStorageNodeSample.TOTAL_IOPS));
	}

}
