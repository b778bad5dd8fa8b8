/*
 * Collects one MDisk's counters per node and can fold them into a single total across nodes.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Map;
import java.util.TreeMap;

/**
 * MDisk statistics counters of one disk, kept per node.
 */
public class SVCMDiskCounter {

  /**
   * A TreeMap keyed by node ID, so iteration and summing run in sorted node-ID order.
   */
  Map<String /* nodeid */, SVCMDiskCounterForNode> counterForNodeMap = new TreeMap<>();

  /**
   * The first step calls add(null) and gets a copy of that node's counters; an empty map returns
   * null.
   */
  public SVCMDiskCounterForNode calculateSumOverNodes()
      throws DataSourceErrorException {
    SVCMDiskCounterForNode counterSum = null;

    for (SVCMDiskCounterForNode counter : counterForNodeMap.values()) {
      counterSum = counter.add(counterSum);
    }

    return counterSum;
  }

  public Map<String, SVCMDiskCounterForNode> getCounterForNodeMap() {
    return counterForNodeMap;
  }

}
