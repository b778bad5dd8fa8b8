/*
 * Turns XtremIO raw volume samples into one server volume sample per known volume. transform first
 * runs aggregate, which averages each object's readings across the timestamps of the set and
 * stores the result back into the same set as an extra sample. It then walks the volume map from
 * the context summary, reads each volume's averaged sample, and converts its units into the fields
 * of a ServerVolumeSample named after the volume. The input set is modified as a side effect of
 * the call.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeRawSampleSet;
import com.seldania.sanscreen.acquisition.performance.math.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.TimeUnit;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSampleSet;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;
import com.seldania.sanscreen.acquisition.schema.odata2.BaseVolume;

import java.util.Map;

public class VolumeRawTransform
{
	public static ServerVolumeSampleSet transform(XtremioVolumeRawSampleSet volumeRawSamples, XtremioStorageContext context)
	{
		// Must run before the loop below, because getAggregatedSample only finds the samples that
		// aggregate writes into the set.
		aggregate(volumeRawSamples);

		Map<Long, BaseVolume.VolumeKey> volumeKeyMap = context.getSummary().getVolumeKeyMap();

		ServerVolumeSampleSet volumeSamples = new ServerVolumeSampleSet((DeviceKey) context.getKey());

		Numeric rdIops;
		Numeric wrIops;
		Numeric totalIops;
		Numeric partialBlocksRatio;
		Numeric readThroughputMibps;
		Numeric writeThroughputMibps;
		Numeric rdLatencyMs;
		Numeric wrLatencyMs;

		// The loop is driven by the summary's volume map, not by the sample set. Samples for
		// object IDs missing from the map are never reported, and each output sample takes its
		// name from the map's VolumeKey.
		for (Map.Entry<Long, BaseVolume.VolumeKey> entry : volumeKeyMap.entrySet())
		{
			Long volumeId = entry.getKey();
			String volumeName = entry.getValue().getName();

			XtremioVolumeRawSample volumeRawSample = volumeRawSamples.getAggregatedSample(volumeId);
			if(volumeRawSample == null)
			{
				// No sample for this volume (listed in map)
				continue;
			}

			rdIops = volumeRawSample.getRdIops();
			wrIops = volumeRawSample.getWrIops();

			// Total IOPS is the averaged read rate plus the averaged write rate, and it is the
			// denominator of the partial-blocks percentage. For example, 30 unaligned IOPS over
			// 100 read plus 200 write IOPS gives 10.
			totalIops = rdIops.add(wrIops, true);

			partialBlocksRatio = volumeRawSample.getUnalignedIops().percentRatio(totalIops);

			// Raw bandwidth arrives in decimal kilobytes per second and is reported in binary
			// megabytes per second.
			readThroughputMibps = ByteUnit.MB_1024.convert(volumeRawSample.getRdBwKbps(), ByteUnit.KB_1000);
			writeThroughputMibps = ByteUnit.MB_1024.convert(volumeRawSample.getWrBwKbps(), ByteUnit.KB_1000);

			// Latency arrives in microseconds and is reported in milliseconds as the response
			// time.
			rdLatencyMs = TimeUnit.MILLISECONDS.convert(volumeRawSample.getRdLatencyUs(), TimeUnit.MICROSECONDS);
			wrLatencyMs = TimeUnit.MILLISECONDS.convert(volumeRawSample.getWrLatencyUs(), TimeUnit.MICROSECONDS);

			ServerVolumeSample volumeSample = volumeSamples.getCreateSample(volumeName);
			volumeSample.setReadIOPs(rdIops.toDouble());
			volumeSample.setWriteIOPs(wrIops.toDouble());
			volumeSample.setPartialBlocksRatio(partialBlocksRatio.toDouble());
			volumeSample.setReadThroughput(readThroughputMibps.toDouble());
			volumeSample.setWriteThroughput(writeThroughputMibps.toDouble());
			volumeSample.setReadResponseTime(rdLatencyMs.toDouble());
			volumeSample.setWriteResponseTime(wrLatencyMs.toDouble());
		}

		return volumeSamples;
	}

	/**
	 * For every object ID in the set, averages each metric over the timestamps at which that
	 * object has a sample. The averages go into a sample keyed by the object ID with a null
	 * timestamp. An object with no sample at any timestamp gets no aggregated sample.
	 */
	private static void aggregate(XtremioVolumeRawSampleSet volumeRawSamples)
	{
		Long[] timestampsMs = volumeRawSamples.getTimestampsMs();

		for(Long objectId : volumeRawSamples.getObjectIds())
		{
			String objectName = null;

			// Initialize sums to 'undefined'
			Numeric rdBwKbpsSum = 		Numeric.UNDEFINED;
			Numeric wrBwKbpsSum = 		Numeric.UNDEFINED;
			Numeric rdIopsSum = 		Numeric.UNDEFINED;
			Numeric wrIopsSum = 		Numeric.UNDEFINED;
			Numeric unalignedIopsSum = 	Numeric.UNDEFINED;
			Numeric rdLatencyUsSum = 	Numeric.UNDEFINED;
			Numeric wrLatencyUsSum = 	Numeric.UNDEFINED;

			// Only timestamps where a sample exists are counted, so gaps do not pull the average
			// down. Readings of 100, 200 and 300 IOPS at three of four timestamps average to 200,
			// not 150.
			int sampleCount = 0;

			// Calculate sums
			for(Long timestampMs : timestampsMs)
			{
				// Get raw sample at given timestamp
				XtremioVolumeRawSample rawSample = volumeRawSamples.getSample(objectId, timestampMs);

				if(rawSample != null)
				{
					++sampleCount;

					// Keeps the name from the last sample seen for this object.
					objectName = rawSample.getObjectName();

					rdBwKbpsSum = rdBwKbpsSum.add(rawSample.getRdBwKbps(), true);
					wrBwKbpsSum = wrBwKbpsSum.add(rawSample.getWrBwKbps(), true);

					rdIopsSum = rdIopsSum.add(rawSample.getRdIops(), true);
					wrIopsSum = wrIopsSum.add(rawSample.getWrIops(), true);

					unalignedIopsSum = unalignedIopsSum.add(rawSample.getUnalignedIops(), true);

					rdLatencyUsSum = rdLatencyUsSum.add(rawSample.getRdLatencyUs(), true);
					wrLatencyUsSum = wrLatencyUsSum.add(rawSample.getWrLatencyUs(), true);
				}
			}

			// Guards the division by sampleCount and avoids creating an aggregated sample with no
			// data behind it.
			if(sampleCount != 0)
			{
				// Create aggregated sample
				XtremioVolumeRawSample aggregatedSample = volumeRawSamples.getCreateSample(XtremioRawSample.createKey(objectId, null));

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
}
