/*
 * Declares the counters for the "workload_detail" object: policy group name and UUID, resource
 * name, node name and UUID, then visits, service time and wait time.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class WorkloadDetailIntegrationBuilder extends IntegrationMetricsIterBase {
  public static final String POLICY_GROUP_NAME = "policy_group_name";
  public static final String POLICY_GROUP_UUID = "policy_group_uuid";
  public static final String RESOURCE_NAME = "resource_name";
  public static final String VISITS = "visits";
  public static final String SERVICE_TIME = "service_time";
  public static final String WAIT_TIME = "wait_time";

  /**
   * Forwards workerNum straight to the base constructor; this builder adds no logic of its own.
   */
  public WorkloadDetailIntegrationBuilder(PerfContext perfContext, int workerNum) {
    super(
        perfContext,
        "workload_detail",
        workerNum,
        new String[] {
          POLICY_GROUP_NAME,
          POLICY_GROUP_UUID,
          RESOURCE_NAME,
          "node_name",
          "node_uuid",
          VISITS,
          SERVICE_TIME,
          WAIT_TIME
        });
  }
}
