/*
 * Keeps one ErrorRateCounter per port WWN, ordered by WWN string, with every method synchronized
 * on the set; values returns a snapshot list.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ErrorRateCounterSet {

	private final Map<String, ErrorRateCounter> errorRateCounters = new TreeMap<String, ErrorRateCounter>();

	public synchronized ErrorRateCounter get(String portWwn) {
		return errorRateCounters.get(portWwn);
	}

	/**
	 * Creates and stores a counter on first lookup, so repeated calls for one WWN share an object.
	 */
	public synchronized ErrorRateCounter getCreate(String portWwn) {
		ErrorRateCounter errorRateCounter = errorRateCounters.get(portWwn);
		if (errorRateCounter == null) {
		    errorRateCounter = new ErrorRateCounter(portWwn);
			errorRateCounters.put(portWwn, errorRateCounter);
		}
		return errorRateCounter;
	}

	public synchronized Collection<ErrorRateCounter> values() {
		return new ArrayList<ErrorRateCounter>(errorRateCounters.values());
	}
}
