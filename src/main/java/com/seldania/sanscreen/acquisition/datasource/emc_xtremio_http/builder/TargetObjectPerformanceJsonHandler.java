/*
 * Target variant of the performance handler. It keeps a row only if at least one counter is
 * defined, and copies each counter into the target raw sample as a Numeric.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetRawSampleSet;

class TargetObjectPerformanceJsonHandler extends ObjectPerformanceJsonHandler<XtremioTargetRawSample, TargetObjectPerformanceCounters> {

	TargetObjectPerformanceJsonHandler(final XtremioTargetRawSampleSet rawSamples) {
		super(rawSamples, TargetObjectPerformanceCounters.class);
	}

	@Override
	protected boolean isValidSample() {
		// A row in which every counter was negative, null or otherwise undefined is logged and
		// skipped by the base class.
		return hasAnyDefined(getCounterValues().values());
	}

	@Override
	protected void initSample(XtremioTargetRawSample rawSample) {
		// Counters that were absent or negative in the row are null in the map and reach
		// Numeric.valueOf as null.
		rawSample.setRdBwKbps(getAsNumeric(TargetObjectPerformanceCounters.rd_bw));
		rawSample.setWrBwKbps(getAsNumeric(TargetObjectPerformanceCounters.wr_bw));
		rawSample.setWrLatencyUs(getAsNumeric(TargetObjectPerformanceCounters.wr_latency));
		rawSample.setRdLatencyUs(getAsNumeric(TargetObjectPerformanceCounters.rd_latency));
		rawSample.setWrIops(getAsNumeric(TargetObjectPerformanceCounters.wr_iops));
		rawSample.setRdIops(getAsNumeric(TargetObjectPerformanceCounters.rd_iops));
	}
}
