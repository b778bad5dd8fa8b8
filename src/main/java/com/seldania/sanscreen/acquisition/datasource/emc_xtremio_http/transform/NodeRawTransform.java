/*
 * Turns per-target raw performance samples, taken at several timestamps, into one sample per
 * storage node. aggregate first averages each target's readings over the timestamps where it has a
 * sample, and stores the mean back into the same set under a key with no timestamp. transform then
 * reads those averaged samples through getAggregatedSample, so aggregate must run first. For each
 * node, the averaged samples of the targets listed for it in the context summary are summed for
 * IOPS and throughput, and their latencies are combined as an IOPS-weighted mean.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetRawSampleSet;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.TimeUnit;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSampleSet;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;

import java.util.Map;
import java.util.Set;

public class NodeRawTransform {
	/**
	 * A sample is created for every node key in the summary map, even when none of its targets has
	 * an averaged sample; in that case its values come from accumulators that were never added to.
	 */
	public static ServerStorageNodeSampleSet transform(XtremioTargetRawSampleSet targetRawSamples, XtremioStorageContext context) {
		aggregate(targetRawSamples);
		
		ServerStorageNodeSampleSet storageNodeSamples = new ServerStorageNodeSampleSet((DeviceKey) context.getKey());
		Map<StorageNode.StorageNodeKey, Set<Long>> storageNodeKeyToTargetIds = context.getSummary().getStorageNodeKeyToTargetIds();
		for (StorageNode.StorageNodeKey node : storageNodeKeyToTargetIds.keySet()) {
			Numeric rdIops = Numeric.UNDEFINED;
			Numeric wrIops = Numeric.UNDEFINED;
			Numeric readThroughputMibps = Numeric.UNDEFINED;
			Numeric writeThroughputMibps = Numeric.UNDEFINED;
			Numeric rdLatencyMsIops = Numeric.UNDEFINED;
			Numeric wrLatencyMsIops = Numeric.UNDEFINED;
			for (Long targetId : storageNodeKeyToTargetIds.get(node)) {
				XtremioTargetRawSample targetRawSample = targetRawSamples.getAggregatedSample(targetId);
				// Targets listed for the node but absent from the raw set, or with no sample at
				// any timestamp, have no averaged sample and are skipped.
				if (targetRawSample == null) continue;
				rdIops = rdIops.add(targetRawSample.getRdIops(), true);
				wrIops = wrIops.add(targetRawSample.getWrIops(), true);
				// Bandwidth arrives in 1000-based kilobytes per second and is reported in
				// 1024-based megabytes per second.
				readThroughputMibps = readThroughputMibps.add(ByteUnit.MB_1024.convert(targetRawSample.getRdBwKbps(), ByteUnit.KB_1000), true);
				writeThroughputMibps = writeThroughputMibps.add(ByteUnit.MB_1024.convert(targetRawSample.getWrBwKbps(), ByteUnit.KB_1000), true);
				// Latency weighted by iops, divided by the total iops below
				rdLatencyMsIops = rdLatencyMsIops.add(TimeUnit.MILLISECONDS.convert(targetRawSample.getRdLatencyUs(), TimeUnit.MICROSECONDS).multiply(targetRawSample.getRdIops()), true);
				wrLatencyMsIops = wrLatencyMsIops.add(TimeUnit.MILLISECONDS.convert(targetRawSample.getWrLatencyUs(), TimeUnit.MICROSECONDS).multiply(targetRawSample.getWrIops()), true);
			}

			ServerStorageNodeSample storageNodeSample = storageNodeSamples.getCreateSample(node.getUuid());
			storageNodeSample.setReadIops(rdIops.toDouble());
			storageNodeSample.setWriteIops(wrIops.toDouble());
			storageNodeSample.setReadThroughput(readThroughputMibps.toDouble());
			storageNodeSample.setWriteThroughput(writeThroughputMibps.toDouble());
			// Dividing the IOPS-weighted latency sum by total IOPS gives the mean latency per I/O:
			// targets at 100 IOPS and 0.5 ms plus 300 IOPS and 1 ms give (50 + 300) / 400 = 0.875
			// ms, not the plain average of 0.75 ms.
			storageNodeSample.setReadResponseTime(rdLatencyMsIops.divide(rdIops).toDouble());
			storageNodeSample.setWriteResponseTime(wrLatencyMsIops.divide(wrIops).toDouble());
		}
		
		return storageNodeSamples;
	}

	/**
	 * Averages each target's fields over only the timestamps where it has a sample, so a missing
	 * timestamp does not pull the mean down: values 10 and 20 with a third timestamp absent give
	 * 30 / 2 = 15. The object name is taken from the last sample seen.
	 */
	private static void aggregate(XtremioTargetRawSampleSet targetRawSamples) {
		Long[] timestampsMs = targetRawSamples.getTimestampsMs();
		for (Long objectId : targetRawSamples.getObjectIds()) {
			String objectName = null;
			Numeric rdBwKbpsSum = Numeric.UNDEFINED;
			Numeric wrBwKbpsSum = Numeric.UNDEFINED;
			Numeric rdIopsSum = Numeric.UNDEFINED;
			Numeric wrIopsSum = Numeric.UNDEFINED;
			Numeric rdLatencyUsSum = Numeric.UNDEFINED;
			Numeric wrLatencyUsSum = Numeric.UNDEFINED;
			int sampleCount = 0;
			for (Long timestampMs : timestampsMs) {
				XtremioTargetRawSample rawSample = targetRawSamples.getSample(objectId, timestampMs);
				if (rawSample == null)
					continue;
				sampleCount++;
				objectName = rawSample.getObjectName();
				rdBwKbpsSum = rdBwKbpsSum.add(rawSample.getRdBwKbps(), true);
				wrBwKbpsSum = wrBwKbpsSum.add(rawSample.getWrBwKbps(), true);
				rdIopsSum = rdIopsSum.add(rawSample.getRdIops(), true);
				wrIopsSum = wrIopsSum.add(rawSample.getWrIops(), true);
				rdLatencyUsSum = rdLatencyUsSum.add(rawSample.getRdLatencyUs(), true);
				wrLatencyUsSum = wrLatencyUsSum.add(rawSample.getWrLatencyUs(), true);
			}
			// A target with no sample at any timestamp gets no averaged entry, which transform
			// then treats as absent.
			if (sampleCount == 0)
				continue;
			// The null timestamp in the key marks the averaged entry, keeping it apart from the
			// per-timestamp entries it summarises.
			XtremioTargetRawSample aggregatedSample = targetRawSamples.getCreateSample(XtremioRawSample.createKey(objectId, null));
			aggregatedSample.setObjectId(objectId);
			aggregatedSample.setObjectName(objectName);
			aggregatedSample.setRdBwKbps(rdBwKbpsSum.divide(sampleCount));
			aggregatedSample.setWrBwKbps(wrBwKbpsSum.divide(sampleCount));
			aggregatedSample.setRdLatencyUs(rdLatencyUsSum.divide(sampleCount));
			aggregatedSample.setWrLatencyUs(wrLatencyUsSum.divide(sampleCount));
			aggregatedSample.setRdIops(rdIopsSum.divide(sampleCount));
			aggregatedSample.setWrIops(wrIopsSum.divide(sampleCount));
		}
	}
}
