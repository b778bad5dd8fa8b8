/*
 * Tallies the signature strings passed to receive, keeping one FileDiff per distinct signature in
 * a map keyed by that signature, so repeats raise the same record's count.
 */
package com.seldania.sanscreen.acquisition.simulation.results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileDiffSet implements FileDiffSink, Iterable<FileDiff> {
	private final Map<String, FileDiff> diffs = new HashMap<>(256);

	public boolean isEmpty() {
		return diffs.isEmpty();
	}

	public int size() {
		return diffs.size();
	}

	public Set<String> getSignatures() {
		return new HashSet<>(diffs.keySet());
	}

	public List<FileDiff> asList() {
		return new ArrayList<>(diffs.values());
	}

	@Override
	public Iterator<FileDiff> iterator() {
		return diffs.values().iterator();
	}

	@Override
	public void receive(String signature) {
		FileDiff fileDiff = diffs.get(signature);
		if (fileDiff == null) {
			// The builder fills occurrenceCount from the schema default of 0, so the increment
			// below makes a first receipt count 1.
			fileDiff = FileDiff.newBuilder().setSignature(signature).build();
			diffs.put(signature, fileDiff);
		}
		fileDiff.setOccurrenceCount(fileDiff.getOccurrenceCount() + 1);
	}
}
