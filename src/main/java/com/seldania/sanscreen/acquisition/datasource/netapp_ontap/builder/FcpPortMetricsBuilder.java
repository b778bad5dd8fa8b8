/*
 * Requests six fcp_port counters through MetricsIterBase: read, write and other operation counts
 * and the average latency of each.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class FcpPortMetricsBuilder extends MetricsIterBase {
    static final String FCP_PORT_METRICS_BUILDER = "FcpPortMetricsBuilder";

    public static final String AVG_OTHER_LATENCY = "avg_other_latency";
    public static final String AVG_READ_LATENCY = "avg_read_latency";
    public static final String AVG_WRITE_LATENCY = "avg_write_latency";
    public static final String OTHER_OPS = "other_ops";
    public static final String READ_OPS = "read_ops";
    public static final String WRITE_OPS = "write_ops";

    public FcpPortMetricsBuilder(PerfContext perfContext) {
        // The three latency counters are listed before the three operation counters.
        super(perfContext, "fcp_port", new String[]{AVG_OTHER_LATENCY, AVG_READ_LATENCY, AVG_WRITE_LATENCY,
            OTHER_OPS, READ_OPS, WRITE_OPS});
    }
}
