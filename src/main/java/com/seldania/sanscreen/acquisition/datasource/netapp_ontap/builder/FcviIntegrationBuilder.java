/*
 * Declares the fcvi performance object for integration metrics, passing the base class the node
 * name and uuid fields plus the RDMA write throughput, operation count and average latency
 * counters.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class FcviIntegrationBuilder extends IntegrationMetricsIterBase {
  public static final String RDMA_WRITE_THROUGHPUT = "rdma_write_throughput";
  public static final String RDMA_WRITE_OPS        = "rdma_write_ops";
  public static final String RDMA_WRITE_AVG_LATENCY= "rdma_write_avg_latency";
  
  public FcviIntegrationBuilder(PerfContext perfContext){
    super(perfContext, "fcvi",
          "node_name", "node_uuid",
          RDMA_WRITE_THROUGHPUT, RDMA_WRITE_OPS,
          RDMA_WRITE_AVG_LATENCY
          );
  }

}
