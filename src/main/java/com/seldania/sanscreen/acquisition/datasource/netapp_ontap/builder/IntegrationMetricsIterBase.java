/*
 * Supplies the perf instance ids for a metrics iterator from the cluster model, through
 * getPerfIdsFromModel over the context's cluster and this object name. Both constructors pass the
 * context, object name, optional worker number and counters straight to MetricsIterBase.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.List;

public class IntegrationMetricsIterBase extends MetricsIterBase {

  public IntegrationMetricsIterBase(PerfContext perfContext, String objectName, String... counters) {
    super(perfContext, objectName, counters);
  }

  public IntegrationMetricsIterBase(PerfContext perfContext, String objectName, int workerNum, String... counters) {
    super(perfContext, objectName, workerNum, counters);
  }

  /**
   * Subclasses only list their object name and counters; this override is what ties every one of
   * them to the modelled instances.
   */
  @Override
  List<String> getPerfIds() {
    return getPerfIdsFromModel(perfContext.cluster, objectName);
  }
}
