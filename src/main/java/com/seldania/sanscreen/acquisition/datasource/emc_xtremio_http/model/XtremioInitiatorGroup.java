/*
 * Models an initiator group under the cluster and keeps its member initiators in a map keyed by
 * initiator id.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model;

import java.util.HashMap;
import java.util.Map;

public class XtremioInitiatorGroup extends XtremioBase<XtremioCluster> {

	/**
	 * Adding a second initiator with the same id replaces the first. HashMap gives no iteration
	 * order.
	 */
	private final Map<Long, XtremioInitiator> initiatorMap = new HashMap<>();

	XtremioInitiatorGroup(XtremioCluster parent) {
		super(XtremioInitiatorGroup.class.getSimpleName(), parent);
	}

	public void addInitiator(XtremioInitiator initiator) {
		initiatorMap.put(initiator.getId(), initiator);
	}

	/**
	 * Returns the map's live value view, so later additions show up in it.
	 */
	public Iterable<XtremioInitiator> getInitiators() {
		return initiatorMap.values();
	}
}
