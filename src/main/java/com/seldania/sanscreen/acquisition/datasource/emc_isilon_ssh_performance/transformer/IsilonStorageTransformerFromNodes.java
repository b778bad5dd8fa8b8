/*
 * Aggregates per-node Isilon samples into server-level Isilon storage samples by binding the
 * generic storage-node transformer to the Isilon sample types.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.transformer;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples.IsilonServerStorageSample;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples.IsilonStorageNodeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePerformanceTransformerFromStorageNodes;

/**
 * Transforms collected data from all Isilon nodes into aggregated samples
 *
 */
public class IsilonStorageTransformerFromNodes
			extends StoragePerformanceTransformerFromStorageNodes<IsilonStorageNodeSample, IsilonServerStorageSample> {

	@Override
	public void transform(ServerSampleSet<IsilonStorageNodeSample> storageNodeSamples,
			ServerSampleSet<IsilonServerStorageSample> derivedSamples, String storageKey) {
		// Delegates entirely to the inherited transform, so all of the aggregation logic and its
		// rules come from the superclass.
		super.transform(storageNodeSamples, derivedSamples, storageKey);
	}

}
