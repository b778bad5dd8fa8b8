/*
 * Holds the HBA nodes of one ClariionInstance, each stored under its own HBAKey.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionHBAs extends NodeMap<ClariionInstance, ClariionHBA.HBAKey, ClariionHBA> {

	protected ClariionHBAs(ClariionInstance parent) {
		super(parent);
	}

	/**
	 * Takes the key from the HBA itself, so callers pass only the node; returns true only when put
	 * returns null for that key.
	 */
	@Override
	public boolean add(ClariionHBA hba) {
		return put(hba.getKey(), hba) == null;
	}
}
