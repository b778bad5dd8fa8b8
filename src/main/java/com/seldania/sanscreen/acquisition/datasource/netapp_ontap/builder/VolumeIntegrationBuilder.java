package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Integration Volume Metrics table.  This class gathers performance data for the
 * volume metrics table.
 *
 * Metrics Source Table: volume
 */
public class VolumeIntegrationBuilder extends IntegrationMetricsIterBase {
    /** Class-specific String representation: {@value} */
    public static final String VOLUME_UUID = "volume_uuid";
    /** Class-specific String representation: {@value} */
    public static final String PARENT_AGGR = "parent_aggr";
    /** Class-specific String representation: {@value} */
    public static final String READ_DATA = "read_data";
    /** Class-specific String representation: {@value} */
    public static final String WRITE_DATA = "write_data";
    /** Class-specific String representation: {@value} */
    public static final String READ_OPS = "read_ops";
    /** Class-specific String representation: {@value} */
    public static final String WRITE_OPS = "write_ops";
    /** Class-specific String representation: {@value} */
    public static final String OTHER_OPS = "other_ops";
    /** Class-specific String representation: {@value} */
    public static final String TOTAL_OPS = "total_ops";
    /** Class-specific String representation: {@value} */
    public static final String READ_LATENCY = "read_latency";
    /** Class-specific String representation: {@value} */
    public static final String WRITE_LATENCY = "write_latency";
    /** Class-specific String representation: {@value} */
    public static final String OTHER_LATENCY = "other_latency";
    /** Class-specific String representation: {@value} */
    public static final String AVG_LATENCY = "avg_latency";

    /**
     * Create an instance for processing volume perf data.
     * @param perfContext current performance context
     * @param workerNum number of the worker creating this instance of metrics builder
     */
    protected VolumeIntegrationBuilder(PerfContext perfContext, int workerNum) {
        // Requests the "volume" table for this worker. The owning vserver, node and parent
        // aggregate columns come first, then the data, ops and latency counters. The vserver and
        // node column names are passed as literals, so renaming a constant in this class does not
        // change them. VOLUME_UUID is declared here but is not among the requested columns.
        super(perfContext, "volume", workerNum,
                "vserver_name", "vserver_uuid", "node_name", "node_uuid", PARENT_AGGR,
                READ_DATA, WRITE_DATA,
                READ_OPS, WRITE_OPS, OTHER_OPS, TOTAL_OPS,
                READ_LATENCY, WRITE_LATENCY, OTHER_LATENCY, AVG_LATENCY);
    }
}
