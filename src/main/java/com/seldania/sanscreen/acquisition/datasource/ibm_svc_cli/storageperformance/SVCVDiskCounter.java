/*
 * Keeps one vdisk's counters per key in a TreeMap, so they are iterated in key order, and folds
 * them into a single summed counter.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Map;
import java.util.TreeMap;

public class SVCVDiskCounter {

	final Map<String, SVCVDiskCounterForNode> counterForNodeMap = new TreeMap<String, SVCVDiskCounterForNode>();

	/**
	 * Returns null for an empty map. The first entry's add(null) yields a copy and each later
	 * entry adds to that running sum, so no stored counter is changed.
	 */
	public SVCVDiskCounterForNode calculateSumOverNodes() throws DataSourceErrorException {
		SVCVDiskCounterForNode counterSum = null;
		for(SVCVDiskCounterForNode counter: counterForNodeMap.values()) {
			counterSum = counter.add(counterSum);
		}
		return counterSum;
	}
	
	
	public Map<String, SVCVDiskCounterForNode> getCounterForNodeMap() {
		return counterForNodeMap;
	}
	
}
