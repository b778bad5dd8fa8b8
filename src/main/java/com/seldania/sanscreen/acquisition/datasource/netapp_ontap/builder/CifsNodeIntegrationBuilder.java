/*
 * Declares the counters to collect for the cifs:node performance object and hands them, together
 * with the shared PerfContext, to IntegrationMetricsIterBase, which does the collection.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class CifsNodeIntegrationBuilder extends IntegrationMetricsIterBase {
  public static final String CIFS_OP_COUNT = "cifs_op_count";
  public static final String CIFS_OPS = "cifs_ops";
  public static final String CIFS_READ_OPS = "cifs_read_ops";
  public static final String CIFS_WRITE_OPS = "cifs_write_ops";
  public static final String CIFS_LATENCY = "cifs_latency";
  public static final String CIFS_READ_LATENCY = "cifs_read_latency";
  public static final String CIFS_WRITE_LATENCY = "cifs_write_latency";
  public static final String CONNECTIONS = "connections";
  public static final String ESTABLISHED_SESSIONS = "established_sessions";
  public static final String OPEN_FILES = "open_files";
  public static final String SIGNED_SESSIONS = "signed_sessions";

  /**
   * Only names listed in this array are passed to the base class, so a new counter needs both a
   * constant and an entry here, in the order it should be passed.
   */
  public CifsNodeIntegrationBuilder(PerfContext perfContext) {
    super(perfContext,
          "cifs:node",
          new String[]{
            CIFS_OP_COUNT,
            CIFS_OPS,
            CIFS_READ_OPS,
            CIFS_WRITE_OPS,
            CIFS_LATENCY,
            CIFS_READ_LATENCY,
            CIFS_WRITE_LATENCY,
            CONNECTIONS,
            ESTABLISHED_SESSIONS,
            OPEN_FILES,
            SIGNED_SESSIONS,
          });
  }
}
