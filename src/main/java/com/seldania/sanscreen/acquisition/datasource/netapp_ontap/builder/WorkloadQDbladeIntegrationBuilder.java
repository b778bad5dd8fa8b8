/*
 * Collects the cache miss rate and its base counter from "workload_queue_dblade".
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.List;

public class WorkloadQDbladeIntegrationBuilder extends IntegrationMetricsIterBase {

  public static final String CACHE_MISS_RATE = "cache_miss_rate";
  public static final String CACHE_MISS_RATE_BASE = "cache_miss_rate_base";

  WorkloadQDbladeIntegrationBuilder(PerfContext perfContext, int workerNum) {
    super(
        perfContext,
        "workload_queue_dblade",
        workerNum,
        new String[] {CACHE_MISS_RATE, CACHE_MISS_RATE_BASE});
  }

  /**
   * Instance IDs come from the cluster model entries for "workload_volume", not
   * "workload_queue_dblade", so this object is queried with the workload volume instance list.
   */
  @Override
  List<String> getPerfIds() {
    return getPerfIdsFromModel(perfContext.cluster, "workload_volume");
  }
}
