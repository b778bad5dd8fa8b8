/*
 * Generic base for sets of raw samples, each subclass naming its performance entity. It finds
 * samples by the keys from XtremioRawSample.createKey and lists the distinct timestamps and object
 * ids across all samples.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.PerformanceEntity;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;

import java.util.HashSet;
import java.util.Set;

public abstract class XtremioRawSampleSet<RS extends XtremioRawSample> extends SampleSet<RS> {

	public XtremioRawSampleSet(String deviceKeyString, SampleMetadata<RS> sampleMetadata) {
		super(deviceKeyString, sampleMetadata);
	}

	public abstract PerformanceEntity getPerformanceEntity();

	/**
	 * Looks up with the same key format used to create samples, so a sample stored under another
	 * key is not found here.
	 */
	public RS getSample(final Long objectId, final Long timestampMs) {
		return getSample(XtremioRawSample.createKey(objectId, timestampMs));
	}

	/**
	 * The aggregated sample is the one keyed by object id alone, without a timestamp.
	 */
	public RS getAggregatedSample(final Long objectId) {
		return getSample(XtremioRawSample.createKey(objectId, null));
	}

	/**
	 * Returns each distinct timestamp once, skipping samples with none; the array order follows
	 * the HashSet and is unspecified.
	 */
	public Long[] getTimestampsMs() {
		Set<Long> sampleTimesMs = new HashSet<>(256);
		for (final RS sample : getSamples()) {
			final Long sampleTimeMs = sample.getSampleTimeMs();
			if (sampleTimeMs != null) {
				sampleTimesMs.add(sampleTimeMs);
			}
		}
		return sampleTimesMs.toArray(new Long[sampleTimesMs.size()]);
	}

	/**
	 * Unlike getTimestampsMs this keeps nulls, so a sample with no object id puts one null into
	 * the result.
	 */
	public Long[] getObjectIds() {
		Set<Long> objectIds = new HashSet<>(2048);
		for (final RS sample : getSamples()) {
			objectIds.add(sample.getObjectId());
		}
		return objectIds.toArray(new Long[objectIds.size()]);
	}
}
