/*
 * Declares the nvmf_fc_lif performance object for IntegrationMetricsIterBase. It lists the vserver
 * and node identity fields, then port id, read, write and total data, total operations and average
 * latency. The public constants let other code refer to these field names without repeating the
 * strings.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Responsible for NVMF FC LIF performance metrics
 */
public class NvmfFcLifIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String PORT_ID       = "port_id";
    public static final String READ_DATA     = "read_data";
    public static final String WRITE_DATA    = "write_data";
    public static final String TOTAL_DATA    = "total_data";
    public static final String TOTAL_OPS     = "total_ops";
    public static final String AVG_LATENCY   = "avg_latency";

    public NvmfFcLifIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "nvmf_fc_lif", new String[]{
                "vserver_name",
                "vserver_uuid",
                "node_name",
                "node_uuid",
                PORT_ID,
                READ_DATA,
                WRITE_DATA,
                TOTAL_DATA,
                TOTAL_OPS,
                AVG_LATENCY});
    }
}
