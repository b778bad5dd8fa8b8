/*
 * Requests twelve system:constituent counters through MetricsIterBase, covering CPU, FC and
 * network data, and read, write and total latency and ops. It changes only how perf IDs are
 * chosen. When the base finds none, a legacy simulator with a foundation summary uses the node
 * perf IDs from that summary.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.ArrayList;
import java.util.List;

public class SystemConstituentMetricsBuilder extends MetricsIterBase {

    public static final String AVG_PROCESSOR_BUSY = "avg_processor_busy";
    public static final String CPU_ELAPSED_TIME = "cpu_elapsed_time";
    public static final String FCP_DATA_RECV = "fcp_data_recv";
    public static final String FCP_DATA_SENT = "fcp_data_sent";
    public static final String NET_DATA_RECV = "net_data_recv";
    public static final String NET_DATA_SENT = "net_data_sent";
    public static final String READ_LATENCY = "read_latency";
    public static final String READ_OPS = "read_ops";
    public static final String TOTAL_LATENCY = "total_latency";
    public static final String TOTAL_OPS = "total_ops";
    public static final String WRITE_LATENCY = "write_latency";
    public static final String WRITE_OPS = "write_ops";

    SystemConstituentMetricsBuilder(PerfContext perfContext) {
        super(perfContext, "system:constituent", new String[]{AVG_PROCESSOR_BUSY, CPU_ELAPSED_TIME,
        FCP_DATA_RECV, FCP_DATA_SENT,
                NET_DATA_RECV, NET_DATA_SENT, READ_LATENCY, READ_OPS,TOTAL_LATENCY, TOTAL_OPS,WRITE_LATENCY, WRITE_OPS});
    }

    @Override
    List<String> getPerfIds() {
        List<String> perfIds = super.getPerfIds();
        // All three conditions must hold for the fallback. The new ArrayList copies the summary's
        // key set, so later changes to the returned list do not touch the summary map.
        if ( perfIds.size() == 0 &&
                perfContext.client.isSimLegacy() &&
                perfContext.foundationSummary != null ) {
            // Legacy simulator without perf IDs here: fall back to the node perf IDs
            // collected in the foundation summary
            return new ArrayList<>(perfContext.foundationSummary.getNodePerfToFound().keySet());
        }
        // Returned when the fallback does not apply, whether the base list is empty or not; for
        // example, an empty list on a non-simulator comes back empty.
        return perfIds;
    }

}
