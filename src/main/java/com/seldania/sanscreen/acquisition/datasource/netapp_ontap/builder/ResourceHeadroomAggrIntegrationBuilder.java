/*
 * Requests the resource_headroom_aggr counters through the integration-metrics base: node_uuid,
 * then current, optimal-point and moving-average headroom values.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class ResourceHeadroomAggrIntegrationBuilder extends IntegrationMetricsIterBase
{
  /**
   * Public counter-name constants, spelled exactly as in the constructor's list, for reading
   * values back by the same strings.
   */
  public static final String CURRENT_LATENCY = "current_latency";
  public static final String CURRENT_OPS = "current_ops";
  public static final String CURRENT_UTILIZATION = "current_utilization";
  public static final String CURRENT_UTILIZATION_TOTAL = "current_utilization_total";
  public static final String OPTIMAL_POINT_LATENCY = "optimal_point_latency";
  public static final String OPTIMAL_POINT_SAMPLES = "optimal_point_samples";
  public static final String OPTIMAL_POINT_OPS = "optimal_point_ops";
  public static final String OPTIMAL_POINT_UTILIZATION = "optimal_point_utilization";
  public static final String OPTIMAL_POINT_CONFIDENCE_FACTOR = "optimal_point_confidence_factor";
  public static final String EWMA_DAILY = "ewma_daily";
  public static final String EWMA_HOURLY = "ewma_hourly";
  public static final String EWMA_MONTHLY = "ewma_monthly";
  public static final String EWMA_WEEKLY = "ewma_weekly";

  public ResourceHeadroomAggrIntegrationBuilder(PerfContext context)
  {
    // Unlike the cpu variant, this list names node_uuid but not node_name. The array order is the
    // order the counters are passed to the base class.
    super(context, "resource_headroom_aggr", new String[]{"node_uuid", CURRENT_LATENCY,
        CURRENT_OPS, CURRENT_UTILIZATION, CURRENT_UTILIZATION_TOTAL,
        OPTIMAL_POINT_LATENCY, OPTIMAL_POINT_SAMPLES, OPTIMAL_POINT_OPS,
        OPTIMAL_POINT_UTILIZATION, OPTIMAL_POINT_CONFIDENCE_FACTOR, EWMA_DAILY,
        EWMA_HOURLY, EWMA_MONTHLY, EWMA_WEEKLY});
  }
}
