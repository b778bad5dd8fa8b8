/*
 * Registers the "workload" perf object with PerfCounterBuilder for the single counter
 * read_io_type.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class WorkloadMetaBuilder extends PerfCounterBuilder {
  public static final String WORKLOAD_META_BUILDER = "WorkloadMetaBuilder";

  public WorkloadMetaBuilder(ZapiCluster parent, ZapiClient client) {
    super(parent, client, "workload", "read_io_type");
  }

  /**
   * Delegates to the two-argument constructor with the context's cluster and client.
   */
  public WorkloadMetaBuilder(PerfContext perfContext) {
    this(perfContext.cluster, perfContext.client);
  }
}
