/*
 * Declares the path performance object for IntegrationMetricsIterBase: node_uuid plus data, IOPS
 * and latency for reads, writes and totals, ten field names in all. The constants are grouped by
 * read, write and total, so the array lists them in the same order as they are declared.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Generate perf metrics for path object
 */
public class PathIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String NODE_UUID = "node_uuid";

    public static final String READ_DATA    = "read_data";
    public static final String READ_IOPS    = "read_iops";
    public static final String READ_LATENCY = "read_latency";

    public static final String WRITE_DATA    = "write_data";
    public static final String WRITE_IOPS    = "write_iops";
    public static final String WRITE_LATENCY = "write_latency";

    public static final String TOTAL_DATA    = "total_data";
    public static final String TOTAL_IOPS    = "total_iops";
    public static final String TOTAL_LATENCY = "total_latency";

    public PathIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "path", new String[]{
                NODE_UUID,
                READ_DATA,  READ_IOPS, READ_LATENCY,
                WRITE_DATA, WRITE_IOPS, WRITE_LATENCY,
                TOTAL_DATA, TOTAL_IOPS, TOTAL_LATENCY});
    }
}
