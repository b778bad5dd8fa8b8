/*
 * Derives cluster-wide IOPS, throughput and partial-block ratio from two successive cluster
 * samples that hold cumulative counters. Each set must hold exactly one sample and both samples
 * must carry the same key; otherwise a DataSourceErrorException of type INTERNAL_ERROR is thrown.
 * The current sample is given its deltas against the previous one, and those deltas are divided by
 * the elapsed interval to get per-second rates.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterSampleSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.math.TimeUnit;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSampleSet;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

import org.apache.commons.lang3.StringUtils;

public class StorageTransform {
	public static ServerStorageSampleSet transform(XtremioClusterSampleSet currentClusterSamples, XtremioClusterSampleSet previousClusterSamples, XtremioStorageContext context) throws DataSourceErrorException {
		// Current and previous sample sets should only ever contain values from one sample, since only a single aggregated cluster sample is acquired during each run
		if (previousClusterSamples.size() == 1 && currentClusterSamples.size() == 1) {
			// Any other size, whether an empty set or more than one sample, falls through to the
			// missing-sample error.
			XtremioClusterSample previous = previousClusterSamples.getSamples().iterator().next();
			XtremioClusterSample current = currentClusterSamples.getSamples().iterator().next();
			// StringUtils.equals is null-safe, so two null keys count as a match.
			if (!StringUtils.equals(previous.getKey(), current.getKey())) {
				String message = "Mismatched current and previous cluster samples";
				throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
			}
			
			DeviceKey storageKey = (DeviceKey) context.getKey();
			
			ServerStorageSampleSet storageSamples = new ServerStorageSampleSet(storageKey);

			// Calculate delta values
			current.calcDelta(previous);
	
			// calcDelta must run before this line, since the delta time and every delta counter
			// read below come from it.
			Numeric dtMs = Numeric.valueOf(current.getDeltaTimeMs());

			// Read iops
			Numeric readIops = Numerics.ratePs(current.getDeltaNumRead(), dtMs, TimeUnit.MILLISECONDS);
			// Write iops
			Numeric writeIops = Numerics.ratePs(current.getDeltaNumWrite(), dtMs, TimeUnit.MILLISECONDS);
			// Total iops
			Numeric totalIops = readIops.add(writeIops, true);

			// Read throughput
			Numeric readThroughputMbps = Numerics.throughputMbps(current.getDeltaSizeReadKb(), ByteUnit.KB_1024, dtMs, TimeUnit.MILLISECONDS);
			// Write throughput
			Numeric writeThroughputMbps = Numerics.throughputMbps(current.getDeltaSizeWriteKb(), ByteUnit.KB_1024, dtMs, TimeUnit.MILLISECONDS);
			// Total throughput
			Numeric totalThroughputMbps = readThroughputMbps.add(writeThroughputMbps, true);

			// Partial Blocks ratio
			Numeric numTotal = current.getDeltaNumRead().add(current.getDeltaNumWrite(), true);
			Numeric numUnalignedTotal = current.getDeltaNumUnalignedRead().add(current.getDeltaNumUnalignedWrite(), true);
			// The ratio uses raw delta counts rather than rates, since both share the same
			// interval: 30 unaligned out of 120 reads and writes gives 25.
			Numeric partialBlocksRatio = numUnalignedTotal.percentRatio(numTotal);
			
			// The storage sample is keyed by the device key's performance key string.
			ServerStorageSample storageSample = storageSamples.getCreateSample(storageKey.getPerformanceKeyString());
			// Cascade values to schema
			storageSample.setReadIops(readIops.toDouble());
			storageSample.setWriteIops(writeIops.toDouble());
			storageSample.setTotalIops(totalIops.toDouble());
			storageSample.setReadThroughput(readThroughputMbps.toDouble());
			storageSample.setWriteThroughput(writeThroughputMbps.toDouble());
			storageSample.setTotalThroughput(totalThroughputMbps.toDouble());
			storageSample.setPartialBlocksRatio(partialBlocksRatio.toDouble());

			return storageSamples;
		} else {
			String message = "Missing cluster sample";
			// The same text is passed as both messages of the exception.
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
		}
	}
}
