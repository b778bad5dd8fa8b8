/*
 * Requests four fields from "workload_detail_volume" (node UUID, resource name, visits and wait
 * time) and passes workerNum to the base class.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class WorkloadDetailVolumeIntegrationBuilder extends IntegrationMetricsIterBase {
  public static final String RESOURCE_NAME = "resource_name";
  public static final String VISITS = "visits";
  public static final String WAIT_TIME = "wait_time";
  public static final String SERVICE_TIME = "service_time";

  /**
   * The array order is the order in which the counters are handed to IntegrationMetricsIterBase.
   */
  public WorkloadDetailVolumeIntegrationBuilder(PerfContext perfContext, int workerNum) {
    super(
        perfContext,
        "workload_detail_volume",
        workerNum,
        new String[] {"node_uuid", RESOURCE_NAME, VISITS, WAIT_TIME});
  }
}
