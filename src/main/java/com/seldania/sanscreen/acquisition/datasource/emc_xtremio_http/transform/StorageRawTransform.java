/*
 * Produces the array-level performance sample from raw cluster samples taken at several
 * timestamps. aggregate averages each cluster object's readings over the timestamps where it has a
 * sample, and stores the mean back into the same set under a key with no timestamp. transform then
 * picks the averaged sample for the cluster id from the context summary, converts its units and
 * fills a single storage sample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterRawSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioRawSample;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.TimeUnit;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSampleSet;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

public class StorageRawTransform {
	public static ServerStorageSampleSet transform(XtremioClusterRawSampleSet clusterRawSamples, XtremioStorageContext context) {
		aggregate(clusterRawSamples);
		
		Long clusterId = context.getSummary().getClusterId();
		
		ServerStorageSampleSet storageSamples = new ServerStorageSampleSet((DeviceKey) context.getKey());
		XtremioClusterRawSample clusterRawSample = clusterRawSamples.getAggregatedSample(clusterId);
		// When the summary's cluster id has no averaged sample, the set is returned empty but
		// still keyed by the device.
		if (clusterRawSample == null)
			return storageSamples;
		
		Numeric rdIops = clusterRawSample.getRdIops();
		Numeric wrIops = clusterRawSample.getWrIops();
		Numeric totalIops = rdIops.add(wrIops, true);
		// The partial-block ratio is unaligned IOPS as a percentage of read plus write IOPS: 50
		// unaligned out of 200 total gives 25.
		Numeric partialBlocksRatio = clusterRawSample.getUnalignedIops().percentRatio(totalIops);

		// Bandwidth arrives in 1000-based kilobytes per second and is stored in 1024-based
		// megabytes per second.
		Numeric readThroughputMibps = ByteUnit.MB_1024.convert(
				clusterRawSample.getRdBwKbps(),
				ByteUnit.KB_1000);
		Numeric writeThroughputMibps = ByteUnit.MB_1024.convert(
				clusterRawSample.getWrBwKbps(),
				ByteUnit.KB_1000);
		
		// With a single cluster object, the averaged latency is used as it is; unlike the per-node
		// transform, there are no several targets whose latencies need IOPS weighting.
		Numeric rdLatencyMs = TimeUnit.MILLISECONDS.convert(clusterRawSample.getRdLatencyUs(), TimeUnit.MICROSECONDS);
		Numeric wrLatencyMs = TimeUnit.MILLISECONDS.convert(clusterRawSample.getWrLatencyUs(), TimeUnit.MICROSECONDS);

		// The storage sample is keyed by the device key's IP.
		ServerStorageSample storageSample = storageSamples.getCreateSample(context.getKey().getIP());
		storageSample.setReadIops(rdIops.toDouble());
		storageSample.setWriteIops(wrIops.toDouble());
		storageSample.setPartialBlocksRatio(partialBlocksRatio.toDouble());
		storageSample.setReadThroughput(readThroughputMibps.toDouble());
		storageSample.setWriteThroughput(writeThroughputMibps.toDouble());
		storageSample.setReadResponseTime(rdLatencyMs.toDouble());
		storageSample.setWriteResponseTime(wrLatencyMs.toDouble());
		
		return storageSamples;
	}

	/**
	 * Does the same averaging as the per-target version, plus unaligned IOPS. Each field is summed
	 * over the timestamps where the object has a sample and divided by that count, so 40 and 60
	 * with a third timestamp missing give 50.
	 */
	private static void aggregate(XtremioClusterRawSampleSet clusterRawSamples) {
		Long[] timestampsMs = clusterRawSamples.getTimestampsMs();
		for (Long objectId : clusterRawSamples.getObjectIds()) {
			String objectName = null;
			Numeric rdBwKbpsSum = Numeric.UNDEFINED;
			Numeric wrBwKbpsSum = Numeric.UNDEFINED;
			Numeric rdIopsSum = Numeric.UNDEFINED;
			Numeric wrIopsSum = Numeric.UNDEFINED;
			Numeric unalignedIopsSum = Numeric.UNDEFINED;
			Numeric rdLatencyUsSum = Numeric.UNDEFINED;
			Numeric wrLatencyUsSum = Numeric.UNDEFINED;
			int sampleCount = 0;
			for (Long timestampMs : timestampsMs) {
				XtremioClusterRawSample rawSample = clusterRawSamples.getSample(objectId, timestampMs);
				if (rawSample == null)
					continue;
				sampleCount++;
				objectName = rawSample.getObjectName();
				rdBwKbpsSum = rdBwKbpsSum.add(rawSample.getRdBwKbps(), true);
				wrBwKbpsSum = wrBwKbpsSum.add(rawSample.getWrBwKbps(), true);
				rdIopsSum = rdIopsSum.add(rawSample.getRdIops(), true);
				wrIopsSum = wrIopsSum.add(rawSample.getWrIops(), true);
				unalignedIopsSum = unalignedIopsSum.add(rawSample.getUnalignedIops(), true);
				rdLatencyUsSum = rdLatencyUsSum.add(rawSample.getRdLatencyUs(), true);
				wrLatencyUsSum = wrLatencyUsSum.add(rawSample.getWrLatencyUs(), true);
			}
			// An object with no sample at any timestamp gets no averaged entry; if that object is
			// the cluster, transform returns an empty set.
			if (sampleCount == 0)
				continue;
			// The null timestamp marks the averaged entry, which getAggregatedSample reads back in
			// transform.
			XtremioClusterRawSample aggregatedSample = clusterRawSamples.getCreateSample(XtremioRawSample.createKey(objectId, null));
			aggregatedSample.setObjectId(objectId);
			aggregatedSample.setObjectName(objectName);
			aggregatedSample.setRdBwKbps(rdBwKbpsSum.divide(sampleCount));
			aggregatedSample.setWrBwKbps(wrBwKbpsSum.divide(sampleCount));
			aggregatedSample.setRdLatencyUs(rdLatencyUsSum.divide(sampleCount));
			aggregatedSample.setWrLatencyUs(wrLatencyUsSum.divide(sampleCount));
			aggregatedSample.setRdIops(rdIopsSum.divide(sampleCount));
			aggregatedSample.setWrIops(wrIopsSum.divide(sampleCount));
			aggregatedSample.setUnalignedIops(unalignedIopsSum.divide(sampleCount));
		}
	}
}
