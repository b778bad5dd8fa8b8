/*
 * Volume variant of the performance handler. It keeps a row only if at least one counter is
 * defined, and copies the six target-style counters plus unaligned IOPS into the volume raw
 * sample.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeRawSampleSet;

class VolumeObjectPerformanceJsonHandler
		extends ObjectPerformanceJsonHandler<XtremioVolumeRawSample, VolumeObjectPerformanceCounters> {

	VolumeObjectPerformanceJsonHandler(final XtremioVolumeRawSampleSet rawSamples) {
		super(rawSamples, VolumeObjectPerformanceCounters.class);
	}

	@Override
	protected boolean isValidSample() {
		// A row in which no counter is defined is skipped with a warning by the base class instead
		// of producing an empty sample.
		return hasAnyDefined(getCounterValues().values());
	}

	@Override
	protected void initSample(XtremioVolumeRawSample rawSample) {
		rawSample.setRdBwKbps(getAsNumeric(VolumeObjectPerformanceCounters.rd_bw));
		rawSample.setWrBwKbps(getAsNumeric(VolumeObjectPerformanceCounters.wr_bw));
		rawSample.setWrLatencyUs(getAsNumeric(VolumeObjectPerformanceCounters.wr_latency));
		rawSample.setRdLatencyUs(getAsNumeric(VolumeObjectPerformanceCounters.rd_latency));
		rawSample.setWrIops(getAsNumeric(VolumeObjectPerformanceCounters.wr_iops));
		rawSample.setRdIops(getAsNumeric(VolumeObjectPerformanceCounters.rd_iops));
		// Unaligned IOPS is the one counter the target handler lacks, matching the extra constant
		// in the volume counter enum.
		rawSample.setUnalignedIops(getAsNumeric(VolumeObjectPerformanceCounters.unaligned_iops));
	}
}
