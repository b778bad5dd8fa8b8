/*
 * Builds server volume rates from two successive XtremIO counter snapshots. Each current sample is
 * matched by key to a previous one, and the current sample computes deltas against it. Those
 * deltas are divided by the elapsed milliseconds to give read and write IOPS and throughput, and
 * the share of unaligned operations is derived from them. Only these five fields are set on each
 * ServerVolumeSample, which is named from the context's volume map.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeSampleSet;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.math.TimeUnit;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSampleSet;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;
import com.seldania.sanscreen.acquisition.schema.odata2.BaseVolume;

import java.util.Map;

import org.apache.log4j.Logger;

public class VolumeTransform
{
	private static final Logger logger = Logger.getLogger(VolumeTransform.class);

	public static ServerVolumeSampleSet transform(
		XtremioVolumeSampleSet currentVolumeSamples,
		XtremioVolumeSampleSet previousVolumeSamples,
		XtremioStorageContext context)
	{
		final DeviceKey storageKey = (DeviceKey) context.getKey();
		final Map<Long, BaseVolume.VolumeKey> volumeKeyMap = context.getSummary().getVolumeKeyMap();

		final ServerVolumeSampleSet volumeSamples = new ServerVolumeSampleSet(storageKey);

		for(XtremioVolumeSample current : currentVolumeSamples.getSamples())
		{
			// A volume that appears only in the current snapshot has no baseline to subtract, so
			// it is skipped with a debug message.
			XtremioVolumeSample previous = previousVolumeSamples.getSample(current.getKey());
			if(previous == null)
			{
				if(logger.isDebugEnabled())
					logger.debug("No matching previous volume found for volume: "+current.getKey());

				continue; // No previous sample to compute a delta from
			}

			// Stores the differences on current. Every getDelta call below depends on this having
			// run first.
			current.calcDelta(previous);

			// The sample key is converted to Long to look up the volume map, whose VolumeKey
			// supplies the output sample name.
			final BaseVolume.VolumeKey volumeKey = volumeKeyMap.get(Long.valueOf(current.getKey()));

			// Convert To Server Sample

			Numeric dtMs = Numeric.valueOf(current.getDeltaTimeMs());

			// Counts over the interval become per-second rates. For example, 6000 reads over 60000
			// ms give 100 read IOPS.
			Numeric readIops = Numerics.ratePs(current.getDeltaNumRead(), dtMs, TimeUnit.MILLISECONDS);
			Numeric writeIops = Numerics.ratePs(current.getDeltaNumWrite(), dtMs, TimeUnit.MILLISECONDS);
			// The kilobyte deltas here are binary 1024-byte units, unlike the decimal kilobytes
			// used on the raw sample path.
			Numeric readThroughputMbps = Numerics.throughputMbps(current.getDeltaSizeReadKb(), ByteUnit.KB_1024, dtMs, TimeUnit.MILLISECONDS);
			Numeric writeThroughputMbps = Numerics.throughputMbps(current.getDeltaSizeWriteKb(), ByteUnit.KB_1024, dtMs, TimeUnit.MILLISECONDS);

			Numeric numTotal = current.getDeltaNumRead().add(current.getDeltaNumWrite(), true);
			Numeric numUnalignedTotal = current.getDeltaNumUnalignedRead().add(current.getDeltaNumUnalignedWrite(), true);

			// Percentage of all operations in the interval that were unaligned, with reads and
			// writes counted together.
			Numeric partialBlocksRatio = numUnalignedTotal.percentRatio(numTotal);

			ServerVolumeSample volumeSample = volumeSamples.getCreateSample(volumeKey.getName());
			volumeSample.setReadIOPs(readIops.toDouble());
			volumeSample.setWriteIOPs(writeIops.toDouble());
			volumeSample.setReadThroughput(readThroughputMbps.toDouble());
			volumeSample.setWriteThroughput(writeThroughputMbps.toDouble());
			volumeSample.setPartialBlocksRatio(partialBlocksRatio.toDouble());
		}

		return volumeSamples;
	}
}
