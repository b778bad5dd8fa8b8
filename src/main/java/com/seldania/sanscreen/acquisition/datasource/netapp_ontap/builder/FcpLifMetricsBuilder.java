/*
 * Requests six fcp_lif counters through MetricsIterBase: read and write data, read and write
 * operations, average latency and total operations.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class FcpLifMetricsBuilder extends MetricsIterBase {

    // ONTAP input headers
    public static final String READ_OPS = "read_ops";
    public static final String READ_DATA = "read_data";
    public static final String WRITE_OPS = "write_ops";
    public static final String WRITE_DATA = "write_data";
    public static final String AVG_LATENCY = "avg_latency";
    public static final String TOTAL_OPS = "total_ops";


    FcpLifMetricsBuilder(PerfContext perfContext) {
        super(perfContext, "fcp_lif", new String [] {READ_DATA, READ_OPS, WRITE_DATA, WRITE_OPS, AVG_LATENCY, TOTAL_OPS});
    }
}
