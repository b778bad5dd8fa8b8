/*
 * Asks IntegrationMetricsIterBase for four values of the fcp_lif:vserver object: total operations,
 * read data, write data and average latency.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class FcpLifVserverIntegrationBuilder extends IntegrationMetricsIterBase {

    // ONTAP input headers
    public static final String TOTAL_OPS = "total_ops";
    public static final String READ_DATA = "read_data";
    public static final String WRITE_DATA = "write_data";
    public static final String AVG_LATENCY = "avg_latency";

    public FcpLifVserverIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "fcp_lif:vserver", new String [] {TOTAL_OPS, READ_DATA, WRITE_DATA, AVG_LATENCY});
    }
}
