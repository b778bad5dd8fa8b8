/*
 * Registers counter metadata for object_store_client_op through PerfCounterBuilder. It names three
 * counters taken from ObjectStoreClientOpIntegrationBuilder's constants, so the metadata names and
 * the integration names stay in step.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

/**
 *
 * Responsible for setting up the perf counter metadata for object_store_client_op
 */
public class ObjectStoreClientOpPerfMetaBuilder extends PerfCounterBuilder {
    /**
     * Holds the class's simple name as a string constant.
     */
    public static final String OBJECT_STORE_CLIENT_OP_META_BUILDER = "ObjectStoreClientOpPerfMetaBuilder";

    ObjectStoreClientOpPerfMetaBuilder(ZapiCluster cluster, ZapiClient client) {
        super(cluster, client, "object_store_client_op",
                ObjectStoreClientOpIntegrationBuilder.AVERAGE_LATENCY,
                ObjectStoreClientOpIntegrationBuilder.OPS,
                ObjectStoreClientOpIntegrationBuilder.STATS);
    }

    /**
     * Public entry point that takes the cluster and client from a PerfContext.
     */
    public ObjectStoreClientOpPerfMetaBuilder(PerfContext perfContext) {
        this(perfContext.cluster, perfContext.client);
    }
}
