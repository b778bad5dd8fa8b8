/*
 * Requests a smaller iscsi_lif counter set through MetricsIterBase directly: blocks in and out,
 * read and write ops, average latency and commands transferred. Unlike the integration builders,
 * it does not override getPerfIds.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class IscsiLifMetricsBuilder extends MetricsIterBase {
    public static final String DATA_IN_BLOCKS = "data_in_blocks";
    public static final String DATA_OUT_BLOCKS = "data_out_blocks";
    public static final String ISCSI_READ_OPS = "iscsi_read_ops";
    public static final String ISCSI_WRITE_OPS = "iscsi_write_ops";
    public static final String AVG_LATENCY = "avg_latency";
    public static final String CMD_TRANSFERED = "cmd_transfered";

    IscsiLifMetricsBuilder(PerfContext perfContext) {
	super(perfContext, "iscsi_lif", DATA_IN_BLOCKS, DATA_OUT_BLOCKS, ISCSI_READ_OPS, ISCSI_WRITE_OPS, AVG_LATENCY,
		CMD_TRANSFERED);
    }
}
