/*
 * Counts how often each value occurs, in a map that keeps insertion order. set overwrites a count,
 * while merge adds to it, and merging another model does this entry by entry. getFrequency reports
 * 0 for absent values and null counts.
 */
package com.seldania.util.query;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FrequencyModel<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<T, Long> frequenciesByValueMap;

	public FrequencyModel() {
		frequenciesByValueMap = new LinkedHashMap<T, Long>();
	}

	public void set(T value, Integer frequency) {
		if (frequency == null) {
			set(value, (Long) null);
		} else {
			set(value, new Long(frequency.intValue()));
		}
	}

	public void set(T value, Long frequency) {
		frequenciesByValueMap.put(value, frequency);
	}

	public void merge(T value, Long frequency) {
		Long curFrequency = frequenciesByValueMap.get(value);
		// An absent or null current count is replaced as given, even by null. Otherwise 3 merged
		// with 4 gives 7, and 3 merged with null stays 3.
		if (curFrequency == null) {
			frequenciesByValueMap.put(value, frequency);
		} else if (frequency != null) {
			frequenciesByValueMap.put(value, new Long(frequency.longValue() + curFrequency.longValue()));
		}
	}

	public void merge(FrequencyModel<T> other) {
		for (Map.Entry<T, Long> entry : other.frequenciesByValueMap.entrySet()) {
			T key = entry.getKey();
			Long value = entry.getValue();
			merge(key, value);
		}
	}

	public Set<T> getValues() {
		// The map's live key view is returned, so later set or merge calls show through it.
		return frequenciesByValueMap.keySet();
	}

	public long getFrequency(T value) {
		Long frequency = frequenciesByValueMap.get(value);
		if (frequency == null) {
			return 0;
		}
		return frequency;
	}

	@Override
	public int hashCode() {
		return (frequenciesByValueMap != null ? frequenciesByValueMap.hashCode() : 0);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		for (Map.Entry<T, Long> entry : frequenciesByValueMap.entrySet()) {
			// Writes one "value:count" line per entry, each ending in CRLF, in insertion order.
			str.append(entry.getKey()).append(":").append(entry.getValue()).append("\r\n");
		}
		return str.toString();
	}
}
