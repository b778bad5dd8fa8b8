/*
 * Maps the cluster counters of a streamed performance reply onto cluster raw samples, with the
 * counter set given by the enum passed to the generic base handler.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterRawSample;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterRawSampleSet;

class ClusterObjectPerformanceJsonHandler extends ObjectPerformanceJsonHandler<XtremioClusterRawSample, ClusterObjectPerformanceCounters>
{
    ClusterObjectPerformanceJsonHandler(XtremioClusterRawSampleSet rawSamples)
    {
        super(rawSamples, ClusterObjectPerformanceCounters.class);
    }

    @Override
    protected boolean isValidSample()
    {
        // A sample counts as valid when hasAnyDefined finds a defined value among the counters
        // read for it.
        return hasAnyDefined(getCounterValues().values());
    }

    @Override
    protected void initSample(XtremioClusterRawSample rawSample)
    {
        // Each counter goes to the field whose setter name gives its unit: bandwidth in Kbps,
        // latency in microseconds, and plain IOPS counts.
        rawSample.setRdBwKbps(getAsNumeric(ClusterObjectPerformanceCounters.rd_bw));
        rawSample.setWrBwKbps(getAsNumeric(ClusterObjectPerformanceCounters.wr_bw));
        rawSample.setWrLatencyUs(getAsNumeric(ClusterObjectPerformanceCounters.wr_latency));
        rawSample.setRdLatencyUs(getAsNumeric(ClusterObjectPerformanceCounters.rd_latency));
        rawSample.setWrIops(getAsNumeric(ClusterObjectPerformanceCounters.wr_iops));
        rawSample.setRdIops(getAsNumeric(ClusterObjectPerformanceCounters.rd_iops));
        rawSample.setUnalignedIops(getAsNumeric(ClusterObjectPerformanceCounters.unaligned_iops));
    }
}
