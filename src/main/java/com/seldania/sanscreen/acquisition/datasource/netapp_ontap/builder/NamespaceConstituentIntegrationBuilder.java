/*
 * Sets up integration metrics for the namespace:constituent table, asking for vserver and node
 * UUIDs along with average latency, total data and total ops.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class NamespaceConstituentIntegrationBuilder extends IntegrationMetricsIterBase {
    public static final String VSERVER_UUID = "vserver_uuid";
    public static final String NODE_UUID = "node_uuid";
    public static final String AVG_LATENCY = "avg_latency";
    public static final String TOTAL_DATA = "total_data";
    public static final String TOTAL_OPS = "total_ops";

    public NamespaceConstituentIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "namespace:constituent", VSERVER_UUID, NODE_UUID, AVG_LATENCY,TOTAL_DATA, TOTAL_OPS);
    }
}
