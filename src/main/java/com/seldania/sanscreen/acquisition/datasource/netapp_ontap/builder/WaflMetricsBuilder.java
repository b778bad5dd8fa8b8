/*
 * Lists per-node perf instance IDs for the "wafl" object and requests only total_cp_msecs and
 * cp_phase_times for them. When there is no foundation summary, the IDs come from the cluster
 * model. Otherwise each node name is joined with SUFFIX.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WaflMetricsBuilder extends MetricsIterBase {
  public static final String SUFFIX = ":kernel:wafl";
  public static final String TOTAL_CP_MSECS = "total_cp_msecs";
  public static final String CP_PHASE_TIMES = "cp_phase_times";
  public static final String P2_FLUSH = "P2_FLUSH";

  WaflMetricsBuilder(PerfContext perfContext) {
    super(perfContext, "wafl", new String[] {TOTAL_CP_MSECS, CP_PHASE_TIMES});
  }

  @Override
  List<String> getPerfIds() {
    // Without a foundation summary there are no node names to build from, so the model lookup
    // supplies the IDs instead.
    if (perfContext.foundationSummary == null) {
      return getPerfIdsFromModel(perfContext.cluster, "wafl");
    }
    Map<String, String> nodeNameToFound = perfContext.foundationSummary.getNodeNameToFound();
    List<String> cachPerfIds = new ArrayList<>(nodeNameToFound.size());
    getNodeKeysMaybeTxtSim(
        nodeNameToFound, cachPerfIds, SUFFIX, perfContext.client.isSimulating());
    return cachPerfIds;
  }

  /**
   * Appends one ID per map key to cachPerfIds and ignores the map values; an empty map adds
   * nothing. For example "Node-01" gives "Node-01:kernel:wafl", or "node-01:kernel:wafl" when
   * isSimLegacy lowercases the whole key.
   */
  static void getNodeKeysMaybeTxtSim(
      Map<String, String> nodeNameToFound,
      List<String> cachPerfIds,
      String suffix,
      boolean isSimLegacy) {
    for (String nodeName : nodeNameToFound.keySet()) {
      String waflPerfKey = String.format("%s%s", nodeName, suffix);
      if (isSimLegacy) {
        waflPerfKey = waflPerfKey.toLowerCase();
      }
      cachPerfIds.add(waflPerfKey);
    }
  }

  private static String getWaflPerfUUID(String nodeName) {
    return String.format("%s%s", nodeName, SUFFIX);
  }
}
