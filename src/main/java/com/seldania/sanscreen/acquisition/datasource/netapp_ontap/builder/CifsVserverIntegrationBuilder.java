/*
 * Declares the counters to collect for the cifs:vserver performance object and hands them, with
 * the shared PerfContext, to IntegrationMetricsIterBase. It requests the same eleven counters as
 * the node-level builder plus three more.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class CifsVserverIntegrationBuilder extends IntegrationMetricsIterBase {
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
   * These three counters are listed for cifs:vserver only; CifsNodeIntegrationBuilder stops at
   * signed_sessions.
   */
  public static final String CIFS_LATENCY_BASE = "cifs_latency_base";
  public static final String READ_DATA = "read_data";
  public static final String WRITE_DATA = "write_data";

  /**
   * A constant missing from this array is not passed to the base class, so a new counter must be
   * added in both places.
   */
  public CifsVserverIntegrationBuilder(PerfContext perfContext) {
    super(perfContext,
          "cifs:vserver",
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
            CIFS_LATENCY_BASE,
            READ_DATA,
            WRITE_DATA,
          });
  }
}
