/*
 * Builds storage-pool throughput and IOPS from internal-volume samples, using a map from pool key
 * to internal-volume keys. Pools are visited in sorted key order. Each pool's matching volumes are
 * collected into one reusable temporary set and summed there. No utilization or response time is
 * derived here.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class StoragePoolTransformerFromInternalVolume<SIVS extends ServerInternalVolumeSample, SSPS extends ServerStoragePoolDiskSample> {

	public void transform(final ServerSampleSet<SIVS> intVolSamples, final Map<String, Set<String>> storagePoolKeyToIntVolKeys, final ServerSampleSet<SSPS> storagePoolSamples) {
		if (intVolSamples == null || intVolSamples.isEmpty()) {
			return;
		}

		// Sorting the pool keys makes the creation order of pool samples deterministic.
		final Set<String> sortedStoragePoolKeys = new TreeSet<>(storagePoolKeyToIntVolKeys.keySet());
		// The temporary set takes the device key and metadata of the source set, and is reused and
		// cleared for each pool.
		final SampleSet<SIVS> tempSampleSet = new SampleSet<>(intVolSamples.getDeviceKeyString(), intVolSamples.getSampleMetadata());

		for (final String storagePoolKey : sortedStoragePoolKeys) {
			// The sample is created before the empty-mapping check, so pools with no volumes still
			// appear, with their metrics unset.
			final SSPS storagePoolSample = storagePoolSamples.getCreateSample(storagePoolKey);
			final Set<String> intVolKeys = storagePoolKeyToIntVolKeys.get(storagePoolKey);
			if (intVolKeys == null || intVolKeys.isEmpty()) {
				continue;
			}

			// Without this clear, volumes from earlier pools would be added into this pool's sums.
			tempSampleSet.clear();
			for (final String intVolKey : intVolKeys) {
				final SIVS intVolSample = intVolSamples.getSample(intVolKey);
				// Keys without a sample are skipped; a pool whose keys all miss gets no metrics.
				if (intVolSample == null) {
					continue;
				}

				tempSampleSet.addSample(intVolSample);
			}

			if (tempSampleSet.hasSamples()) {
				// Set Throughput
				storagePoolSample.setReadThroughput(tempSampleSet.sum(ServerInternalVolumeSample.READ_THROUGHPUT));
				storagePoolSample.setWriteThroughput(tempSampleSet.sum(ServerInternalVolumeSample.WRITE_THROUGHPUT));
				storagePoolSample.setTotalThroughput(tempSampleSet.sum(ServerInternalVolumeSample.TOTAL_THROUGHPUT));

				// Set IO
				storagePoolSample.setReadIops(tempSampleSet.sum(ServerInternalVolumeSample.READ_IOPS));
				storagePoolSample.setWriteIops(tempSampleSet.sum(ServerInternalVolumeSample.WRITE_IOPS));
				storagePoolSample.setTotalIops(tempSampleSet.sum(ServerInternalVolumeSample.TOTAL_IOPS));
			}
		}
	}
}
