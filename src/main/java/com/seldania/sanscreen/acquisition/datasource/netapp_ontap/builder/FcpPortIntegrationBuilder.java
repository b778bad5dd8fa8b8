/*
 * Declares the fcp_port integration metrics request and only supplies its column list to
 * IntegrationMetricsIterBase. The columns are node name and uuid, port id and WWPN, link up, down
 * and failure counts, link speed, active NPIV, and discarded-frame and queue-full counts. They
 * continue with read, write, other and total operations, their average latencies, read, write and
 * total data, and NVMe-over-fabrics read, write and total data.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class FcpPortIntegrationBuilder extends IntegrationMetricsIterBase {

    // ONTAP input headers
    public static final String NODE_NAME = "node_name";
    public static final String NODE_UUID = "node_uuid";
    public static final String ACTIVE_NPIV = "active_npiv";
    public static final String DISCARDED_FRAMES_COUNT = "discarded_frames_count";
    public static final String LINK_DOWN = "link_down";
    public static final String LINK_FAILURE = "link_failure";
    public static final String LINK_SPEED = "link_speed";
    public static final String LINK_UP = "link_up";
    public static final String PORT_ID = "port_id";
    public static final String PORT_WWPN = "port_wwpn";
    public static final String QUEUE_FULL = "queue_full";
    public static final String READ_OPS = "read_ops";
    public static final String WRITE_OPS = "write_ops";
    public static final String OTHER_OPS = "other_ops";
    public static final String TOTAL_OPS = "total_ops";
    public static final String AVG_READ_LATENCY = "avg_read_latency";
    public static final String AVG_WRITE_LATENCY = "avg_write_latency";
    public static final String AVG_OTHER_LATENCY = "avg_other_latency";
    public static final String READ_DATA = "read_data";
    public static final String WRITE_DATA = "write_data";
    public static final String TOTAL_DATA = "total_data";
    public static final String NVMF_READ_DATA = "nvmf_read_data";
    public static final String NVMF_WRITE_DATA = "nvmf_write_data";
    public static final String NVMF_TOTAL_DATA = "nvmf_total_data";

    public FcpPortIntegrationBuilder(PerfContext perfContext) {
        // Unlike the LIF builders, node identity here comes from the NODE_NAME and NODE_UUID
        // constants, and there are no vserver columns.
        super(perfContext, "fcp_port", new String [] {NODE_NAME, NODE_UUID, ACTIVE_NPIV, DISCARDED_FRAMES_COUNT
            , LINK_DOWN, LINK_FAILURE, LINK_SPEED, LINK_UP, PORT_ID, PORT_WWPN, QUEUE_FULL, READ_OPS, WRITE_OPS, OTHER_OPS, TOTAL_OPS
            , AVG_READ_LATENCY, AVG_WRITE_LATENCY, AVG_OTHER_LATENCY, READ_DATA, WRITE_DATA, TOTAL_DATA, NVMF_READ_DATA
            , NVMF_WRITE_DATA, NVMF_TOTAL_DATA});
    }
}
