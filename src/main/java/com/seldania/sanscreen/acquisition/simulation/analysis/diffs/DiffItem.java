/*
 * Pairs an OData diff with its annotation and orders such pairs by the annotation's description.
 * When descriptions are equal it falls back to the annotation's signature, so items with the same
 * description still sort in a fixed order; toString also returns the description.
 */
package com.seldania.sanscreen.acquisition.simulation.analysis.diffs;

import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffAnnotation;

class DiffItem implements Comparable<DiffItem> {
	private final OdataDiff diff;
	private final OdataDiffAnnotation annotation;

	public DiffItem(OdataDiff diff, OdataDiffAnnotation annotation) {
		this.diff = diff;
		this.annotation = annotation;
	}

	public OdataDiff getDiff() {
		return diff;
	}

	public OdataDiffAnnotation getAnnotation() {
		return annotation;
	}

	@Override
	public String toString() {
		return annotation.getDescription();
	}

	@Override
	public int compareTo(DiffItem item) {
		int cmp = toString().compareTo(item.toString());
		if (cmp == 0) {
			return annotation.getSignature().compareTo(item.annotation.getSignature());
		}
		return cmp;
	}
}
