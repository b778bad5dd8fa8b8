/*
 * Declares the per-vserver iSCSI LIF performance object, iscsi_lif:vserver, with read, write and
 * other op counts, read and write data and average latency. The instance ids and the collection
 * come from IntegrationMetricsIterBase.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class IscsiLifVserverIntegrationBuilder  extends IntegrationMetricsIterBase {
  public static final String ISCSI_READ_OPS = "iscsi_read_ops";
  public static final String ISCSI_WRITE_OPS = "iscsi_write_ops";
  public static final String ISCSI_OTHER_OPS = "iscsi_other_ops";
  public static final String READ_DATA = "read_data";
  public static final String WRITE_DATA = "write_data";
  public static final String AVG_LATENCY = "avg_latency";

  public IscsiLifVserverIntegrationBuilder(PerfContext perfContext) {
    super(perfContext, "iscsi_lif:vserver",
      ISCSI_READ_OPS, ISCSI_WRITE_OPS, ISCSI_OTHER_OPS, READ_DATA, WRITE_DATA, AVG_LATENCY);
  }
}
