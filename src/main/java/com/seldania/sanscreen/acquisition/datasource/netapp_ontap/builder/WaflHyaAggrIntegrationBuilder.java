/*
 * Registers the wafl_hya_per_aggr object with the integration metrics base through one constructor
 * that passes all twenty-one declared constants in declaration order. The first two, node name and
 * node UUID, identify the instance. The other nineteen are counters for SSD capacity and caching,
 * replaced read ops and write blocks with their percentages and totals, hit and miss latency, and
 * cache insert and eviction rates.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Creates perf instances for wafl_hya_per_aggr table
 */
public class WaflHyaAggrIntegrationBuilder extends IntegrationMetricsIterBase {
    public static final String NODE_NAME = "node_name";
    public static final String NODE_UUID = "node_uuid";
    public static final String SSD_TOTAL = "ssd_total";
    public static final String SSD_TOTAL_USED = "ssd_total_used";
    public static final String SSD_AVAILABLE = "ssd_available";
    public static final String SSD_READ_CACHED = "ssd_read_cached";
    public static final String SSD_WRITE_CACHED = "ssd_write_cached";
    public static final String READ_OPS_REPLACED = "read_ops_replaced";
    public static final String READ_OPS_REPLACED_PERCENT = "read_ops_replaced_percent";
    public static final String READ_OPS_TOTAL = "read_ops_total";
    public static final String WRITE_BLKS_REPLACED = "write_blks_replaced";
    public static final String WRITE_BLKS_REPLACED_PERCENT = "write_blks_replaced_percent";
    public static final String EST_WRITE_BLKS_TOTAL = "est_write_blks_total";
    /**
     * Each latency average column sits next to a matching count column, and both are passed in the
     * column list.
     */
    public static final String HYA_READ_HIT_LATENCY_AVERAGE = "hya_read_hit_latency_average";
    public static final String HYA_READ_HIT_LATENCY_COUNT = "hya_read_hit_latency_count";
    public static final String HYA_READ_MISS_LATENCY_AVERAGE = "hya_read_miss_latency_average";
    public static final String HYA_READ_MISS_LATENCY_COUNT = "hya_read_miss_latency_count";
    public static final String READ_CACHE_INS_RATE = "read_cache_ins_rate";
    public static final String WC_WRITE_BLKS_TOTAL = "wc_write_blks_total";
    public static final String EVICT_REMOVE_RATE = "evict_remove_rate";
    public static final String EVICT_DESTAGE_RATE = "evict_destage_rate";

    /**
     * Like the other wafl integration builders, it takes no worker number, so the base gets only
     * the context, object name and columns.
     */
    public WaflHyaAggrIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "wafl_hya_per_aggr", NODE_NAME, NODE_UUID, SSD_TOTAL, SSD_TOTAL_USED, SSD_AVAILABLE,
                SSD_READ_CACHED, SSD_WRITE_CACHED, READ_OPS_REPLACED, READ_OPS_REPLACED_PERCENT, READ_OPS_TOTAL,
                WRITE_BLKS_REPLACED, WRITE_BLKS_REPLACED_PERCENT, EST_WRITE_BLKS_TOTAL, HYA_READ_HIT_LATENCY_AVERAGE,
                HYA_READ_HIT_LATENCY_COUNT, HYA_READ_MISS_LATENCY_AVERAGE, HYA_READ_MISS_LATENCY_COUNT,
                READ_CACHE_INS_RATE, WC_WRITE_BLKS_TOTAL, EVICT_REMOVE_RATE, EVICT_DESTAGE_RATE);
    }


}
