/*
 * Requests four resource_headroom_cpu counters, covering utilization and optimal-point samples,
 * through the metrics base, a smaller set than the integration builder takes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class ResourceHeadroomCpuMetricsBuilder extends MetricsIterBase
{
  public static final String CURRENT_UTILIZATION = "current_utilization";
  public static final String CURRENT_UTILIZATION_TOTAL = "current_utilization_total";
  public static final String OPTIMAL_POINT_UTILIZATION = "optimal_point_utilization";
  public static final String OPTIMAL_POINT_SAMPLES = "optimal_point_samples";

  /**
   * Package-private, so only code in this builder package can create it.
   */
  ResourceHeadroomCpuMetricsBuilder(PerfContext context)
  {
    super(context, "resource_headroom_cpu", new String[]{CURRENT_UTILIZATION,
        CURRENT_UTILIZATION_TOTAL, OPTIMAL_POINT_UTILIZATION, OPTIMAL_POINT_SAMPLES});
  }
}
