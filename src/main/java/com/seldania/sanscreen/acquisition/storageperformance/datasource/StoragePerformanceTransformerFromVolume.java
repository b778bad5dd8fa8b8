/*
 * Aggregates per-volume samples into one storage sample under the given key. Rates, counts and
 * write-pending are summed. Response times and cache and partial-block ratios are averaged,
 * weighted by the matching IOPS. IO density is derived last from the IOPS already stored on the
 * storage sample and the volumes' summed used capacity. The density steps read those IOPS back
 * through the getters, so they must stay after the IOPS setters.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;

import java.util.ArrayList;
import java.util.List;

public class StoragePerformanceTransformerFromVolume<SVS extends ServerVolumeSample, SSS extends ServerStorageSample> {

	public void transform(final ServerSampleSet<SVS> volumeSamples, final ServerSampleSet<SSS> storageSamples, final String key) {
		// A null or empty volume set returns before any storage sample is created for the key.
		if (volumeSamples == null || volumeSamples.isEmpty()) {
			return;
		}

		final SSS storageSample = storageSamples.getCreateSample(key);

		// Each response time is weighted by its own direction's IOPS. For example, volumes at 4 ms
		// with 50 write IOPS and 8 ms with 150 write IOPS give (200+1200)/200 = 7 ms.
		storageSample.setReadResponseTime(volumeSamples.weightedAverage(ServerVolumeSample.READ_RESPONSE_TIME, ServerVolumeSample.READ_IOPS));
		storageSample.setWriteResponseTime(volumeSamples.weightedAverage(ServerVolumeSample.WRITE_RESPONSE_TIME, ServerVolumeSample.WRITE_IOPS));
		storageSample.setTotalResponseTime(volumeSamples.weightedAverage(ServerVolumeSample.TOTAL_RESPONSE_TIME, ServerVolumeSample.TOTAL_IOPS));
		storageSample.setReadThroughput(volumeSamples.sum(ServerVolumeSample.READ_THROUGHPUT));
		storageSample.setWriteThroughput(volumeSamples.sum(ServerVolumeSample.WRITE_THROUGHPUT));
		storageSample.setTotalThroughput(volumeSamples.sum(ServerVolumeSample.TOTAL_THROUGHPUT));
		storageSample.setReadIops(volumeSamples.sum(ServerVolumeSample.READ_IOPS));
		storageSample.setWriteIops(volumeSamples.sum(ServerVolumeSample.WRITE_IOPS));
		storageSample.setTotalIops(volumeSamples.sum(ServerVolumeSample.TOTAL_IOPS));
		storageSample.setWritePending(volumeSamples.sum(ServerVolumeSample.WRITE_PENDING));
		// Read and write cache hit ratios use read and write IOPS as weights, and the total ratio
		// uses total IOPS.
		storageSample.setReadCacheHitRatio(volumeSamples.weightedAveragePercent(ServerVolumeSample.READ_CACHE_HIT_RATIO, ServerVolumeSample.READ_IOPS));
		storageSample.setWriteCacheHitRatio(volumeSamples.weightedAveragePercent(ServerVolumeSample.WRITE_CACHE_HIT_RATIO, ServerVolumeSample.WRITE_IOPS));
		storageSample.setTotalCacheHitRatio(volumeSamples.weightedAveragePercent(ServerVolumeSample.TOTAL_CACHE_HIT_RATIO, ServerVolumeSample.TOTAL_IOPS));
		// The partial blocks ratio has no direction of its own, so it is weighted by total IOPS.
		storageSample.setPartialBlocksRatio(volumeSamples.weightedAveragePercent(ServerVolumeSample.PARTIAL_BLOCKS_RATIO, ServerVolumeSample.TOTAL_IOPS));

		// IO Density
		final List<Numeric> usedCapacityBytes = new ArrayList<>(volumeSamples.size());
		// Each volume's used capacity in bytes is collected, null or undefined entries included;
		// filtering is left to sumDefined.
		for (final SVS serverVolumeSample : volumeSamples.getSamples()) {
			usedCapacityBytes.add(serverVolumeSample.getUsedCapacityBytes());
		}

		// The summed capacity is the divisor shared by all three densities, so it is computed
		// once.
		final Numeric totalUsedCapacityBytes = Numerics.sumDefined(usedCapacityBytes.toArray(new Numeric[usedCapacityBytes.size()]));

		// This reads back the read IOPS summed above; if this step moved before setReadIops, it
		// would use a stale or unset value.
		storageSample.setReadIoDensity(PerformanceUtils.ioDensity(storageSample.getReadIops(), totalUsedCapacityBytes));
		storageSample.setWriteIoDensity(PerformanceUtils.ioDensity(storageSample.getWriteIops(), totalUsedCapacityBytes));
		storageSample.setTotalIoDensity(PerformanceUtils.ioDensity(storageSample.getTotalIops(), totalUsedCapacityBytes));
	}

}
