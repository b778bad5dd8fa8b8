/*
 * Builds storage-pool samples from disk samples using a map from pool key to disk ids. Pools are
 * visited in sorted key order. For each pool, its disks found in the disk set are gathered into
 * one reusable temporary set, where throughput and IOPS are summed. Utilization is not summed: it
 * is copied from the single most utilized disk. Ties are broken by the lowest disk key, so the
 * published values come from one real disk.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerDiskSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStoragePoolDiskSample;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.ObjectUtils;

public class StoragePoolDiskTransformer<SDS extends ServerDiskSample, SSPS extends ServerStoragePoolDiskSample> {

	public void transform(final ServerSampleSet<SDS> diskSamples, final Map<String, Set<String>> storagePoolKeyToDiskIds, final ServerSampleSet<SSPS> storagePoolSamples) {
		if (diskSamples == null || diskSamples.isEmpty()) {
			return;
		}

		// A TreeSet copy of the keys fixes the visiting order, so output does not depend on the
		// map's iteration order.
		final Set<String> sortedStoragePoolKeys = new TreeSet<>(storagePoolKeyToDiskIds.keySet());
		// One temporary set, built with the disk set's device key and metadata, is reused for
		// every pool; it is cleared at the start of each pool.
		final SampleSet<SDS> tempSampleSet = new SampleSet<>(diskSamples.getDeviceKeyString(), diskSamples.getSampleMetadata());

		for (final String storagePoolKey : sortedStoragePoolKeys) {
			// The pool sample is created before the empty check, so every pool key gets a sample,
			// even one with no disks or no matching disk data.
			final SSPS storagePoolSample = storagePoolSamples.getCreateSample(storagePoolKey);
			final Set<String> diskIds = storagePoolKeyToDiskIds.get(storagePoolKey);
			if (diskIds == null || diskIds.isEmpty()) {
				continue;
			}

			tempSampleSet.clear();
			SDS mostUtilizedDiskSample = null;
			for (final String diskId : diskIds) {
				final SDS diskSample = diskSamples.getSample(diskId);
				// Disk ids with no sample in the disk set are skipped. If none match, hasSamples
				// is false and the pool's metrics stay unset.
				if (diskSample == null) {
					continue;
				}

				tempSampleSet.addSample(diskSample);
				// The running winner is carried through the loop; it starts as null, so the first
				// disk found becomes the winner.
				mostUtilizedDiskSample = mostUtilized(mostUtilizedDiskSample, diskSample);
			}

			// Utilization is taken from one disk rather than averaged, which keeps a single hot
			// disk visible.
			if (tempSampleSet.hasSamples()) {
				// Set Utilization
				if (mostUtilizedDiskSample != null) {
					storagePoolSample.setReadUtilization(mostUtilizedDiskSample.getReadUtilization());
					storagePoolSample.setWriteUtilization(mostUtilizedDiskSample.getWriteUtilization());
					storagePoolSample.setTotalUtilization(mostUtilizedDiskSample.getTotalUtilization());
				}

				// Set Throughput
				storagePoolSample.setReadThroughput(tempSampleSet.sum(ServerDiskSample.READ_THROUGHPUT));
				storagePoolSample.setWriteThroughput(tempSampleSet.sum(ServerDiskSample.WRITE_THROUGHPUT));
				storagePoolSample.setTotalThroughput(tempSampleSet.sum(ServerDiskSample.TOTAL_THROUGHPUT));

				// Set IO
				storagePoolSample.setReadIops(tempSampleSet.sum(ServerDiskSample.READ_IOPS));
				storagePoolSample.setWriteIops(tempSampleSet.sum(ServerDiskSample.WRITE_IOPS));
				storagePoolSample.setTotalIops(tempSampleSet.sum(ServerDiskSample.TOTAL_IOPS));
			}
		}
	}

	/**
	 * Returns the disk with the higher computed utilization; a null argument yields the other one.
	 * For example, 0.8 against 0.5 picks the first disk. With 0.6 on both, the lexically lower key
	 * wins.
	 */
	private SDS mostUtilized(final SDS diskSample1, final SDS diskSample2) {
		if (diskSample1 == null) {
			return diskSample2;
		}

		if (diskSample2 == null) {
			return diskSample1;
		}

		// Special handling if both utilizations are equal
		// Compare disk keys and use disk with lowest key if they even
		// - This ensures that utilizations from a specific disk will be published
		final Double totalUtilization1 = this.calcTotalUtilization(diskSample1);
		final Double totalUtilization2 = this.calcTotalUtilization(diskSample2);
		// This equality check also matches two null utilizations, so the key tie-break applies
		// there too, before the null checks below.
		if (Objects.equals(totalUtilization1, totalUtilization2)) {
			final int cmp = ObjectUtils.compare(diskSample1.getKey(), diskSample2.getKey());
			// Disk keys are expected to be distinct within a pool; commons-lang3
			// ObjectUtils.compare orders a null key first.
			assert cmp != 0;

			return cmp < 0 ? diskSample1 : diskSample2;
		}

		// Compare utilization
		if (totalUtilization1 == null) {
			return diskSample2;
		}

		if (totalUtilization2 == null) {
			return diskSample1;
		}

		return totalUtilization1 > totalUtilization2 ? diskSample1 : diskSample2;
	}

	private Double calcTotalUtilization(final SDS diskSample) {
		// Takes the larger of the reported total utilization and read plus write. For example, a
		// total of 60 with read 30 and write 40 gives 70.
		return PerformanceUtils.max(diskSample.getTotalUtilization(), PerformanceUtils.sum(diskSample.getReadUtilization(), diskSample.getWriteUtilization()));
	}
}
