/*
 * Derives the cluster storage sample from the internal volume samples through the inherited
 * transform, keyed by the cluster UUID from the foundation summary. It then stores on that sample
 * the number of failed disks across all disks in the current metrics.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transform;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisks;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.StoragePerformanceTransformerFromInternalVolume;

public class OntapClusterTransformer 
extends StoragePerformanceTransformerFromInternalVolume
<ServerInternalVolumeSample, ServerStorageSample> {

	public static void transformIntVolsToStoragePerf(final OntapMetricsContext ctx) {
    	OntapClusterTransformer ontapClusterTransformer = new OntapClusterTransformer();
    	String clusterUuid = ctx.foundationSummary.getClusterUuid();
    	ontapClusterTransformer.transform(ctx.intVolSamples, ctx.storageSamples, clusterUuid);
    	// Fetched after the transform, so the failed-disk count lands on the same sample, keyed by
    	// the cluster UUID.
    	ServerStorageSample storageSample = ctx.storageSamples.getCreateSample(clusterUuid);
    	long totalFailedDiskInCluster = getTotalFailedDisksInCluster(ctx);
		storageSample.setFailedDiskCount(totalFailedDiskInCluster);
    }


	private static long getTotalFailedDisksInCluster(final OntapMetricsContext ctx) {

		long totalFailedDiskInCluster = 0L;
		ZapiDisks disks = ctx.currentMetrics.getDisks();
		for(ZapiDisk disk : disks) {
			// A disk adds 1 only when its failed flag is TRUE, while null or FALSE add 0, so three
			// disks flagged TRUE, null and FALSE give 1.
			Boolean isFailed = disk.getFailed();
			// Null check.
			totalFailedDiskInCluster += Boolean.TRUE.equals(isFailed) 
					? 1 : 0;
		}
		return totalFailedDiskInCluster;
	}


	
}
