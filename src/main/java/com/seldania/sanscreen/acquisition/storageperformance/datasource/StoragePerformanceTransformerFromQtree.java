/*
 * Derives the storage-level total IOPS as the sum of the qtree samples' TOTAL_IOPS values. It
 * writes the result into the storage sample stored under the given key.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerQtreeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;

public class StoragePerformanceTransformerFromQtree<SQS extends ServerQtreeSample, SSS extends ServerStorageSample> {

	public void transform(final ServerSampleSet<SQS> qtreeSamples, final ServerSampleSet<SSS> storageSamples, final String key) {
		// A null or empty qtree set returns early, so no storage sample is fetched or created for
		// the key.
		if (qtreeSamples == null || qtreeSamples.isEmpty()) {
			return;
		}

		final SSS derivedSample = storageSamples.getCreateSample(key);

		derivedSample.setTotalIops(qtreeSamples.sum(ServerQtreeSample.TOTAL_IOPS));
	}

}
