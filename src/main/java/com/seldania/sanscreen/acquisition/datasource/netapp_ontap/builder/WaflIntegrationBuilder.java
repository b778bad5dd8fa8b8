/*
 * Declares the counter set for the "wafl" perf object in integration metrics: node name and UUID,
 * then read I/O type, consistency-point time and count, phase times, and message latency and
 * totals.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class WaflIntegrationBuilder extends IntegrationMetricsIterBase {
  public static final String READ_IO_TYPE = "read_io_type";
  public static final String TOTAL_CP_MSECS = "total_cp_msecs";
  public static final String CP_COUNT = "cp_count";
  public static final String CP_PHASE_TIMES = "cp_phase_times";
  public static final String AVG_WAFL_MSG_LATENCY = "avg_wafl_msg_latency";
  public static final String WAFL_MSG_TOTAL = "wafl_msg_total";

  /**
   * Calls the base constructor without a worker count, unlike the workload builders.
   */
  public WaflIntegrationBuilder(PerfContext perfContext) {
    super(
        perfContext,
        "wafl",
        new String[] {
          "node_name",
          "node_uuid",
          READ_IO_TYPE,
          TOTAL_CP_MSECS,
          CP_COUNT,
          CP_PHASE_TIMES,
          AVG_WAFL_MSG_LATENCY,
          WAFL_MSG_TOTAL
        });
  }
}
