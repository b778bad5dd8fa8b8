package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

/**
 * Class to generate performance metrics meta data for wafl_comp_aggr_bin
 * table.
 *
 * Metrics Source Table: wafl_comp_aggr_bin
 */
public class WaflCompAggrBinMetaBuilder extends PerfCounterBuilder {
    /** Class-specific tag {@value}. */
    public final static String WAFL_COMP_AGGR_BIN_META_BUILDER = "WaflCompAggrBinMetaBuilder";

    /**
     * Create an instance for processing performance data.
     * @param parent reference to {@code ZapiCluster} parent object
     * @param client reference to parents {@code ZapiClient} object
     *
     * @see ZapiCluster
     */
    public WaflCompAggrBinMetaBuilder(ZapiCluster parent, ZapiClient client) {
        // Counter metadata covers only the operation and latency-average counters.
        // "cloud_bin_op_size", which the matching integration builder reads, is not included.
        super(parent, client, "wafl_comp_aggr_bin",
                "cloud_bin_operation", "cloud_bin_op_latency_average");
    }

    /**
     * Create an instance for processing performance meta data.
     * @param perfContext represent current performance context
     */
    WaflCompAggrBinMetaBuilder(PerfContext perfContext) {
        // Uses the cluster and client held by the performance context.
        this(perfContext.cluster, perfContext.client);
    }
}
