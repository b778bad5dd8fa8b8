/*
 * Declares the hostadapter performance object for integration metrics, passing the base class the
 * node name and uuid fields plus the byte totals and operation totals for reads and writes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class HostAdapterIntegrationBuilder extends IntegrationMetricsIterBase {
  public static final String BYTES_READ = "bytes_read";
  public static final String BYTES_WRITTEN = "bytes_written";
  public static final String TOTAL_READS = "total_reads";
  public static final String TOTAL_WRITES = "total_writes";
  
  /***************
   * CONSTRUCTOR *
   ***************/

  public HostAdapterIntegrationBuilder(PerfContext perfContext) {
    super(perfContext, "hostadapter", 
            "node_name", "node_uuid",
            BYTES_READ, BYTES_WRITTEN,
            TOTAL_READS, TOTAL_WRITES);
  }

}
