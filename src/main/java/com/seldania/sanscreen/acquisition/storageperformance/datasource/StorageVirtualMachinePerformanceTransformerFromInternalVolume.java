/*
 * Derives a storage-virtual-machine sample under the given key from its internal-volume samples.
 * IOPS and throughput are summed, and response times are weighted by IOPS. Total and used
 * capacities in GiB are converted to bytes, summed, and converted back to GiB. Used capacity in
 * bytes is accumulated separately and stored as is.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.performance.ByteUnit;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.math.Numerics;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerInternalVolumeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageVirtualMachineSample;

import java.util.ArrayList;
import java.util.List;

public class StorageVirtualMachinePerformanceTransformerFromInternalVolume<SIVS extends ServerInternalVolumeSample, SVMS extends ServerStorageVirtualMachineSample> {

	public void transform(final ServerSampleSet<SIVS> internalVolumeSamples, final ServerSampleSet<SVMS> storageVirtualMachineSamples, final String key) {
		// This transformer has no null or empty guard, so the sample for the key is always
		// created.
		final SVMS derivedSample = storageVirtualMachineSamples.getCreateSample(key);

		derivedSample.setReadResponseTime(internalVolumeSamples.weightedAverage(ServerInternalVolumeSample.READ_RESPONSE_TIME, ServerInternalVolumeSample.READ_IOPS));
		derivedSample.setWriteResponseTime(internalVolumeSamples.weightedAverage(ServerInternalVolumeSample.WRITE_RESPONSE_TIME, ServerInternalVolumeSample.WRITE_IOPS));
		derivedSample.setTotalResponseTime(internalVolumeSamples.weightedAverage(ServerInternalVolumeSample.TOTAL_RESPONSE_TIME, ServerInternalVolumeSample.TOTAL_IOPS));
		derivedSample.setReadThroughput(internalVolumeSamples.sum(ServerInternalVolumeSample.READ_THROUGHPUT));
		derivedSample.setWriteThroughput(internalVolumeSamples.sum(ServerInternalVolumeSample.WRITE_THROUGHPUT));
		derivedSample.setTotalThroughput(internalVolumeSamples.sum(ServerInternalVolumeSample.TOTAL_THROUGHPUT));
		derivedSample.setReadIops(internalVolumeSamples.sum(ServerInternalVolumeSample.READ_IOPS));
		derivedSample.setWriteIops(internalVolumeSamples.sum(ServerInternalVolumeSample.WRITE_IOPS));
		derivedSample.setTotalIops(internalVolumeSamples.sum(ServerInternalVolumeSample.TOTAL_IOPS));

		final List<Numeric> totalCapacityBytes = new ArrayList<>(internalVolumeSamples.size());
		final List<Numeric> usedCapacityBytes = new ArrayList<>(internalVolumeSamples.size());
		// Starting from ZERO means an empty volume set stores ZERO used bytes, whereas the GiB
		// capacities below would go through an empty sum.
		Numeric usedCapacityBytesForDensity = Numeric.ZERO;

		for (final SIVS serverInternalVolumeSample : internalVolumeSamples.getSamples()) {
			// GiB values are converted to bytes one by one so that sumDefined works in a single
			// unit; a null GiB becomes a null entry.
			totalCapacityBytes.add(toBytes(serverInternalVolumeSample.getTotalCapacityGib()));
			usedCapacityBytes.add(toBytes(serverInternalVolumeSample.getUsedCapacityGib()));

			// The byte capacity is accumulated directly on the Numeric, apart from the GiB path.
			usedCapacityBytesForDensity = usedCapacityBytesForDensity.add(serverInternalVolumeSample.getUsedCapacityBytes(), true);
		}

		// The byte totals are converted back to GiB below; for example, volumes of 1.5 and 2.5 GiB
		// give 4 GiB.
		final Numeric svmTotalCapacityBytes = Numerics.sumDefined(totalCapacityBytes.toArray(new Numeric[0]));
		final Numeric svmUsedCapacityBytes = Numerics.sumDefined(usedCapacityBytes.toArray(new Numeric[0]));

		derivedSample.setTotalCapacityGib(toGib(svmTotalCapacityBytes));
		derivedSample.setUsedCapacityGib(toGib(svmUsedCapacityBytes));
		derivedSample.setUsedCapacityBytes(usedCapacityBytesForDensity);
	}

	private static Numeric toBytes(final Double capacityGib) {
		if (capacityGib == null) {
			return null;
		}

		// Converts the GiB value into ByteUnit.BYTE from ByteUnit.GB_1024, then wraps the result
		// as a Numeric.
		return Numeric.valueOf(ByteUnit.BYTE.convert(capacityGib, ByteUnit.GB_1024));
	}

	private static Double toGib(final Numeric capacityBytes) {
		// A null or UNDEFINED sum is stored as a null capacity rather than being converted.
		if (capacityBytes == null || Numeric.UNDEFINED.equals(capacityBytes)) {
			return null;
		}

		return ByteUnit.GB_1024.convert(capacityBytes.toDouble(), ByteUnit.BYTE);
	}
}
