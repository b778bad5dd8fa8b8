/*
 * Requests five read, write and operation counters from "nfsv4:node" through MetricsIterBase.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class Nfsv4NodeMetricsBuilder extends MetricsIterBase {

  public static final String READ_AVG_LATENCY = "read_avg_latency";
  public static final String READ_TOTAL = "read_total";
  public static final String WRITE_AVG_LATENCY = "write_avg_latency";
  public static final String WRITE_TOTAL = "write_total";
  /**
   * Requested here, though Nfsv4NodeIntegrationBuilder, which names the same object, does not list
   * it.
   */
  public static final String NFSV4_OPS = "nfsv4_ops";

  /**
  * Create a ZAPI object that fetch NFS4 performance metrics.
  */
  Nfsv4NodeMetricsBuilder(PerfContext perfContext) {
      // Package-private constructor, so only classes in this package can create this builder.
      super(perfContext, "nfsv4:node", 
          new String[] { READ_AVG_LATENCY, READ_TOTAL, WRITE_AVG_LATENCY, WRITE_TOTAL, NFSV4_OPS });
  }
}
