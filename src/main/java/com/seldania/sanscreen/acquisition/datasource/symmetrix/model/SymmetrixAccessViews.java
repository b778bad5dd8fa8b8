/*
 * Keeps the access views of one Symmetrix instance, each stored under its own key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixAccessViews extends NodeMap<SymmetrixInstance, SymmetrixAccessView.SymKey, SymmetrixAccessView> {

	protected SymmetrixAccessViews(SymmetrixInstance parent) {
		super(parent);
	}

	@Override
	public boolean add(SymmetrixAccessView view) {
		// Returns true only when put yields null; a view replacing another under the same key
		// gives false.
		return put(view.getKey(), view) == null;
	}
}
