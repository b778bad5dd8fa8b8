/*
 * Registers the "wafl" perf object with PerfCounterBuilder for the counters cp_count,
 * cp_phase_times and read_io_type.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

public class WaflPerfMetaBuilder extends PerfCounterBuilder {
  static final String WAFL_PERF_META_BUILDER = "WaflPerfMetaBuilder";

  WaflPerfMetaBuilder(ZapiCluster cluster, ZapiClient client) {
    super(cluster, client, "wafl", "cp_count", "cp_phase_times", "read_io_type");
  }

  /**
   * Reads the cluster and client from the shared PerfContext and delegates to the other
   * constructor.
   */
  WaflPerfMetaBuilder(PerfContext perfContext) {
    this(perfContext.cluster, perfContext.client);
  }
}
