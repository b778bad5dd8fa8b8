/*
 * Registers the wafl_hya_sizer object with the integration metrics base, requesting aggregate
 * name, node UUID and cache stats columns.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Creates perf instances for wafl_hya_sizer table
 */
public class WaflHyaSizerIntegrationBuilder extends IntegrationMetricsIterBase {
    public static final String CACHE_STATS = "cache_stats";
    public static final String AGGR_NAME = "aggr_name";

    public WaflHyaSizerIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "wafl_hya_sizer", AGGR_NAME, "node_uuid", CACHE_STATS);
    }

}
