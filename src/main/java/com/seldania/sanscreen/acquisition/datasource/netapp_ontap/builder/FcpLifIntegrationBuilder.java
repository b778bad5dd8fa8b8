/*
 * Defines the fcp_lif integration metrics request and passes IntegrationMetricsIterBase vserver
 * and node identity columns, followed by per-LIF values. Those values are port id, read, write and
 * other operation counts, their average latencies, read, write and total data, total operations,
 * and overall average latency.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class FcpLifIntegrationBuilder extends IntegrationMetricsIterBase {

    // ONTAP input headers
    public static final String PORT_ID = "port_id";
    public static final String READ_DATA = "read_data";
    public static final String READ_OPS = "read_ops";
    public static final String AVG_READ_LATENCY = "avg_read_latency";
    public static final String WRITE_DATA = "write_data";
    public static final String WRITE_OPS = "write_ops";
    public static final String AVG_WRITE_LATENCY = "avg_write_latency";
    public static final String OTHER_OPS = "other_ops";
    public static final String AVG_OTHER_LATENCY = "avg_other_latency";
    public static final String TOTAL_OPS = "total_ops";
    public static final String TOTAL_DATA = "total_data";
    public static final String AVG_LATENCY = "avg_latency";

    public FcpLifIntegrationBuilder(PerfContext perfContext) {
        // The four identity columns are literals and come before the counter constants in the
        // array.
        super(perfContext, "fcp_lif", new String [] {"vserver_name", "vserver_uuid", "node_name", "node_uuid", PORT_ID
            , READ_DATA, READ_OPS, AVG_READ_LATENCY, WRITE_DATA, WRITE_OPS, AVG_WRITE_LATENCY, OTHER_OPS,
            AVG_OTHER_LATENCY, TOTAL_OPS, TOTAL_DATA, AVG_LATENCY});
    }
}
