/*
 * Keeps the initiator groups of one SymmetrixInstance in a NodeMap, where add files each group
 * under its own key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Initiator groups of one SymmetrixInstance, keyed by SymmetrixInitiatorGroup.SymKey.
 */
public class SymmetrixInitiatorGroups extends NodeMap<SymmetrixInstance, SymmetrixInitiatorGroup.SymKey, SymmetrixInitiatorGroup> {
	protected SymmetrixInitiatorGroups(SymmetrixInstance parent) {
		super(parent);
	}

	@Override
	public boolean add(SymmetrixInitiatorGroup initiatorGroup) {
		// True only when put returns null, meaning no earlier entry for this key.
		return put(initiatorGroup.getKey(), initiatorGroup) == null;
	}
}
