/*
 * Declares the iscsi_lif performance object and its counters for integration collection. Fetching
 * and storing are left to IntegrationMetricsIterBase, which takes the instance ids from the
 * cluster model.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class IscsiLifIntegrationBuilder extends IntegrationMetricsIterBase {
  public static final String PROTOCOL_ERRORS = "protocol_errors";
  public static final String READ_DATA = "read_data";
  public static final String WRITE_DATA = "write_data";
  public static final String ISCSI_READ_OPS = "iscsi_read_ops";
  public static final String AVG_READ_LATENCY = "avg_read_latency";
  public static final String ISCSI_WRITE_OPS = "iscsi_write_ops";
  public static final String AVG_WRITE_LATENCY = "avg_write_latency";
  public static final String ISCSI_OTHER_OPS = "iscsi_other_ops";
  public static final String AVG_OTHER_LATENCY = "avg_other_latency";
  public static final String CMD_TRANSFERED = "cmd_transfered";
  public static final String AVG_LATENCY = "avg_latency";

  public IscsiLifIntegrationBuilder(PerfContext perfContext) {
    // The node and vserver names and uuids are requested along with the counters. No worker number
    // is given, so the single-worker superclass constructor applies, matching the queryData case
    // that builds this class with the PerfContext alone.
    super(perfContext, "iscsi_lif",
        "node_name", "node_uuid", "vserver_name", "vserver_uuid", PROTOCOL_ERRORS,
        READ_DATA, WRITE_DATA, ISCSI_READ_OPS, AVG_READ_LATENCY, AVG_READ_LATENCY,
        ISCSI_WRITE_OPS, AVG_WRITE_LATENCY, ISCSI_OTHER_OPS, AVG_OTHER_LATENCY, CMD_TRANSFERED, AVG_LATENCY);
  }
}
