/*
 * Requests the "lif" performance object through IntegrationMetricsIterBase, asking for its node
 * and vserver identity fields and its receive, send and total counters for data, errors and
 * packets.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class LifIntegrationBuilder extends IntegrationMetricsIterBase {
    public static final String VSERVER_ID = "vserver_id";
    public static final String RECV_DATA = "recv_data";
    public static final String RECV_ERRORS = "recv_errors";
    public static final String RECV_PACKET = "recv_packet";
    public static final String SENT_DATA = "sent_data";
    public static final String SENT_ERRORS = "sent_errors";
    public static final String SENT_PACKET = "sent_packet";
    public static final String TOTAL_DATA = "total_data";
    public static final String TOTAL_ERRORS = "total_errors";
    public static final String TOTAL_PACKET = "total_packet";

    /**
     * The counter names are passed in this order after the object name; node_name, node_uuid and
     * vserver_name are literals, and the rest come from this class's constants.
     */
    public LifIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "lif",
            "node_name",
            "node_uuid",
            "vserver_name",
            VSERVER_ID,
            RECV_DATA,
            RECV_ERRORS,
            RECV_PACKET,
            SENT_DATA,
            SENT_ERRORS,
            SENT_PACKET,
            TOTAL_DATA,
            TOTAL_ERRORS,
            TOTAL_PACKET);
    }

}
