/*
 * Declares the offbox_vscan_server performance object for IntegrationMetricsIterBase. It is keyed
 * by node_uuid and lists scanner CPU, memory and network usage percentages, scan latency with its
 * scan_latency_base field, and the scan request dispatch rate. The array passes the names to the
 * base class in the order shown, and the constants give other code one place to find each name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Builder for offbox_vscan_server.
 */
public class OffboxVscanServerIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String NODE_UUID                              = "node_uuid";
    public static final String SCANNER_STATS_PCT_CPU_USED             = "scanner_stats_pct_cpu_used";
    public static final String SCANNER_STATS_PCT_MEM_USED             = "scanner_stats_pct_mem_used";
    public static final String SCANNER_STATS_PCT_NETWORK_USED         = "scanner_stats_pct_network_used";
    public static final String SCAN_LATENCY                           = "scan_latency";
    public static final String SCAN_LATENCY_BASE                      = "scan_latency_base";
    public static final String SCAN_REQUEST_DISPATCHED_RATE           = "scan_request_dispatched_rate";

    public OffboxVscanServerIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "offbox_vscan_server", new String[]{
                NODE_UUID,
                SCANNER_STATS_PCT_CPU_USED,
                SCANNER_STATS_PCT_MEM_USED,
                SCANNER_STATS_PCT_NETWORK_USED,
                SCAN_LATENCY,
                SCAN_LATENCY_BASE,
                SCAN_REQUEST_DISPATCHED_RATE});
    }
}
