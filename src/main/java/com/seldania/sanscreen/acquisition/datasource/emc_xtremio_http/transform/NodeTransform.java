/*
 * Derives per-node IOPS and throughput from two successive sets of cumulative per-target counters.
 * Each current target sample is first given its deltas against the previous sample with the same
 * key. Then, for each controller id in the summary's node map, the deltas of every current target
 * on that controller are summed and turned into per-second rates over the sample interval. Nodes
 * whose sums contain any undefined value get no sample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetSampleSet;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.math.TimeUnit;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSampleSet;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Logger;

public class NodeTransform {
	private static final Logger logger = Logger.getLogger(NodeTransform.class);
	
	public static ServerStorageNodeSampleSet transform(XtremioTargetSampleSet currentTargetSamples, XtremioTargetSampleSet previousTargetSamples, XtremioStorageContext context) {
		// Calculate delta values
		for (XtremioTargetSample current : currentTargetSamples.getSamples()) {
			// A target that has no counterpart in the previous set cannot yield a delta, so
			// calcDelta is not called for it and it is only logged at debug level.
			XtremioTargetSample previous = previousTargetSamples.getSample(current.getKey());
			if (previous == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("No matching previous target found for target: " + current.getKey());
				}
				continue;
			}
			current.calcDelta(previous);
		}

		Map<Long, StorageNode.StorageNodeKey> storageNodeKeyMap = context.getSummary().getStorageNodeKeyMap();

		ServerStorageNodeSampleSet nodeSamples = new ServerStorageNodeSampleSet((DeviceKey) context.getKey());
		// Each node triggers a scan of every current target, keeping only those whose controller
		// id matches the map key.
		for (Map.Entry<Long, StorageNode.StorageNodeKey> entry : storageNodeKeyMap.entrySet()) {
			Long controllerId = entry.getKey();
			StorageNode.StorageNodeKey storageNodeKey = entry.getValue();
			
			// Sum values from sample set with specified controller id
			Numeric dtMs = Numeric.UNDEFINED;
			Numeric numRead = Numeric.UNDEFINED;
			Numeric numWrite = Numeric.UNDEFINED;
			Numeric sizeReadKb = Numeric.UNDEFINED;
			Numeric sizeWriteKb = Numeric.UNDEFINED;
			Numeric fcErrorCount = Numeric.UNDEFINED;

			for (XtremioTargetSample current : currentTargetSamples.getSamples()) {
				// ObjectUtils.notEqual compares null-safely, so a target without a controller id
				// matches only a node whose map key is also null.
				if (ObjectUtils.notEqual(current.getControllerId(), controllerId)) {
					continue;
				}

				// Since we summate the deltas over a per-node basis, the timestamp value will differ for each target,
				// but since we require the timestamps to be aligned, it doesn't matter which time delta we use.
				dtMs = Numeric.valueOf(current.getDeltaTimeMs());

				numRead = numRead.add(current.getDeltaNumRead(), true);
				numWrite = numWrite.add(current.getDeltaNumWrite(), true);
				sizeReadKb = sizeReadKb.add(current.getDeltaSizeReadKb(), true);
				sizeWriteKb = sizeWriteKb.add(current.getDeltaSizeWriteKb(), true);
				
				fcErrorCount = Numerics.sumDefined(fcErrorCount,
						current.getFcInvalidCrcDelta(),
						current.getFcLinkFailureDelta(),
						current.getFcLossOfSignalDelta(),
						current.getFcLossOfSyncDelta(),
						current.getFcPrimSeqProtErrDelta());
			}
			
			// If no target matched, dtMs and every sum are still UNDEFINED, so the node is skipped
			// and no sample is created for it; an undefined FC error total also skips the node.
			if (Numerics.hasAnyUndefined(dtMs, numRead, numWrite, sizeReadKb, sizeWriteKb, fcErrorCount)) {
				// TODO What log messages do we want here? What log level? I have a feeling we can get undefined values for
				// various metrics quite frequently.
				continue;
			}

			// Calc IO rates
			Numeric readIops = Numerics.ratePs(numRead, dtMs, TimeUnit.MILLISECONDS);
			// Counts become per-second rates over the interval: 6000 writes in a 60000 ms delta
			// give 100 write IOPS.
			Numeric writeIops = Numerics.ratePs(numWrite, dtMs, TimeUnit.MILLISECONDS);
			// Throughput counters are in 1024-based kilobytes and are turned into megabytes per
			// second over the same interval.
			Numeric readThroughputMbps = Numerics.throughputMbps(sizeReadKb, ByteUnit.KB_1024, dtMs, TimeUnit.MILLISECONDS);
			Numeric writeThroughputMbps = Numerics.throughputMbps(sizeWriteKb, ByteUnit.KB_1024, dtMs, TimeUnit.MILLISECONDS);
			Numeric totalThroughputMbps = readThroughputMbps.add(writeThroughputMbps);

			// Node samples are keyed by the node's UUID, not by the controller id used for
			// matching.
			ServerStorageNodeSample nodeSample = nodeSamples.getCreateSample(storageNodeKey.getUuid());
			// Cascade values to schema
			nodeSample.setReadIops(readIops.toDouble());
			nodeSample.setWriteIops(writeIops.toDouble());
			nodeSample.setTotalIops(readIops.add(writeIops).toDouble());
			nodeSample.setReadThroughput(readThroughputMbps.toDouble());
			nodeSample.setWriteThroughput(writeThroughputMbps.toDouble());
			nodeSample.setTotalThroughput(totalThroughputMbps.toDouble());
		}
		return nodeSamples;
	}
}
