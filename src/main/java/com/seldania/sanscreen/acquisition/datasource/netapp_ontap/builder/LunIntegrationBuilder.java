/*
 * Requests the "lun" performance object through IntegrationMetricsIterBase. Along with vserver and
 * node identity it asks for data and operation totals, special-command request counts, average
 * latencies, error and remote-access counters, partial-block counts and alignment histograms. Only
 * constants and names are defined here; reading and storing the values is left to the base class.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class LunIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String NODE_NAME = "node_name";
    public static final String NODE_UUID = "node_uuid";
    public static final String READ_DATA = "read_data";
    public static final String WRITE_DATA = "write_data";
    public static final String TOTAL_DATA = "total_data";
    public static final String READ_OPS = "read_ops";
    public static final String WRITE_OPS = "write_ops";
    public static final String TOTAL_OPS = "total_ops";
    public static final String XCOPY_REQS = "xcopy_reqs";
    public static final String WRITESAME_REQS = "writesame_reqs";
    public static final String WRITESAME_UNMAP_REQS = "writesame_unmap_reqs";
    public static final String CAW_REQS = "caw_reqs";
    public static final String AVG_READ_LATENCY = "avg_read_latency";
    public static final String AVG_WRITE_LATENCY = "avg_write_latency";
    public static final String AVG_LATENCY = "avg_latency";
    public static final String AVG_XCOPY_LATENCY = "avg_xcopy_latency";

    /**
     * Counters for unmap requests, out-of-space and queue-full conditions, remote traffic and
     * partial-block I/O, all sent alongside the throughput counters above.
     */
    public static final String UNMAP_REQS = "unmap_reqs";
    public static final String ENOSPC = "enospc";
    public static final String QUEUE_FULL = "queue_full";
    public static final String REMOTE_BYTES = "remote_bytes";
    public static final String REMOTE_OPS = "remote_ops";
    public static final String READ_PARTIAL_BLOCKS = "read_partial_blocks";
    public static final String WRITE_PARTIAL_BLOCKS = "write_partial_blocks";

    /**
     * The two alignment histogram counters are listed last in the request.
     */
    public static final String WRITE_ALIGN_HISTO = "write_align_histo";
    public static final String READ_ALIGN_HISTO = "read_align_histo";

    public LunIntegrationBuilder(PerfContext perfContext) {
        // vserver_name and vserver_uuid are passed as literals; every other name comes from the
        // constants above, with AVG_XCOPY_LATENCY placed before AVG_LATENCY in the request.
        super(perfContext, "lun",
            "vserver_name",
            "vserver_uuid",
            NODE_NAME,
            NODE_UUID,
            READ_DATA,
            WRITE_DATA,
            TOTAL_DATA,
            READ_OPS,
            WRITE_OPS,
            TOTAL_OPS,
            XCOPY_REQS,
            WRITESAME_REQS,
            WRITESAME_UNMAP_REQS,
            CAW_REQS,
            AVG_READ_LATENCY,
            AVG_WRITE_LATENCY,
            AVG_XCOPY_LATENCY,
            AVG_LATENCY,
            UNMAP_REQS,
            ENOSPC,
            QUEUE_FULL,
            REMOTE_BYTES,
            REMOTE_OPS,
            READ_PARTIAL_BLOCKS,
            WRITE_PARTIAL_BLOCKS,
            WRITE_ALIGN_HISTO,
            READ_ALIGN_HISTO
        );
    }

}
