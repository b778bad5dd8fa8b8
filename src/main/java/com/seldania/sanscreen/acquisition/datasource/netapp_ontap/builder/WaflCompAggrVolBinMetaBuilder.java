package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

/**
 * Class to generate performance metrics meta data for wafl_comp_aggr_vol_bin
 * table.
 *
 * Metrics Source Table: wafl_comp_aggr_vol_bin
 */
public class WaflCompAggrVolBinMetaBuilder extends PerfCounterBuilder {
    /** Class-specific tag {@value}. */
    public final static String WAFL_COMP_AGGR_VOL_BIN_META_BUILDER = "WaflCompAggrVolBinMetaBuilder";


    /**
     * Create an instance for processing performance data.
     * @param parent reference to {@code ZapiCluster} parent object
     * @param client reference to parents {@code ZapiClient} object
     *
     * @see ZapiCluster
     */
    public WaflCompAggrVolBinMetaBuilder(ZapiCluster parent, ZapiClient client) {
        // Metadata covers only the operation and latency-average counters. "cloud_bin_op_size" is
        // not included, although the integration builder requests it.
        super(parent, client, "wafl_comp_aggr_vol_bin",
                "cloud_bin_operation", "cloud_bin_op_latency_average");
    }

    /**
     * Create an instance for processing performance meta data.
     * @param perfContext represent current performance context
     */
    WaflCompAggrVolBinMetaBuilder(PerfContext perfContext) {
        // Uses the cluster and client held by the performance context.
        this(perfContext.cluster, perfContext.client);
    }


}
