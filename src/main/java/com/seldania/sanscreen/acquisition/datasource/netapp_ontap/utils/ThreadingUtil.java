/*
 * Chooses how many performance-collection threads to run, based on the configured count and the
 * number of nodes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.utils;

import java.util.TreeMap;

/**
 * Threading util
 */
public class ThreadingUtil {
	/**
	 * A configured count of 0 means auto-scale. For example, 6 nodes with a minimum of 4 gives 6,
	 * and an empty map counts as one node. Any non-zero count is returned unchanged.
	 */
	public static int updatePerformanceThreadCount(TreeMap<String, String> nodeMap, int perfConfigThreadCount,
			int minimumPerfThreads) {
		int maxNodes = nodeMap.isEmpty() ? 1 : nodeMap.size();
		boolean autoScalingEnabled = (perfConfigThreadCount == 0);
		return autoScalingEnabled ? Math.max(minimumPerfThreads, maxNodes) : perfConfigThreadCount;
	}
}
