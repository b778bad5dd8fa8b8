/*
 * Holds the initiators of one initiator group in a map keyed by each initiator's composite key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixInitiatorGroupInitiators extends NodeMap<SymmetrixInitiatorGroup, SymmetrixInitiatorGroupInitiator.SymKey, SymmetrixInitiatorGroupInitiator> {
	protected SymmetrixInitiatorGroupInitiators(SymmetrixInitiatorGroup parent) {
		super(parent);
	}

	/**
	 * Reports true only when put found no earlier entry under an equal key.
	 */
	@Override
	public boolean add(SymmetrixInitiatorGroupInitiator initiator) {
		return put(initiator.getKey(), initiator) == null;
	}
}
