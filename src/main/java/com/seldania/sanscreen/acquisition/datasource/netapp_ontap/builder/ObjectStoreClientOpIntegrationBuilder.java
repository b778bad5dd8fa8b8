/*
 * Declares the object_store_client_op performance object for IntegrationMetricsIterBase. It names
 * node_name and six metric fields: average latency, get and put throughput bytes, ops, stats and
 * throughput ops. ObjectStoreClientOpPerfMetaBuilder reuses AVERAGE_LATENCY, OPS and STATS, so
 * both builders use the same strings.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Builder for object_store_client_op.
 */
public class ObjectStoreClientOpIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String NODE_NAME             = "node_name";
    public static final String AVERAGE_LATENCY       = "average_latency";
    public static final String GET_THROUGHPUT_BYTES  = "get_throughput_bytes";
    public static final String OPS                   = "ops";
    public static final String PUT_THROUGHPUT_BYTES  = "put_throughput_bytes";
    public static final String STATS                 = "stats";
    public static final String THROUGHPUT_OPS        = "throughput_ops";

    public ObjectStoreClientOpIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "object_store_client_op", new String[]{
                NODE_NAME,
                AVERAGE_LATENCY,
                GET_THROUGHPUT_BYTES,
                OPS,
                PUT_THROUGHPUT_BYTES,
                STATS,
                THROUGHPUT_OPS});
    }
}
