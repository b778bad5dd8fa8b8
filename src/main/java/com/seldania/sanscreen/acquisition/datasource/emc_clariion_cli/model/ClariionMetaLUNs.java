/*
 * Holds the meta LUNs of one ClariionInstance, each stored under its LUNKey.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionMetaLUNs extends NodeMap<ClariionInstance, ClariionBaseLUN.LUNKey, ClariionMetaLUN> {

	protected ClariionMetaLUNs(ClariionInstance parent) {
		super(parent);
	}

	/**
	 * Takes the key from the meta LUN itself; returns true only when put returns null for that
	 * key.
	 */
	@Override
	public boolean add(ClariionMetaLUN metaLUN) {
		return put(metaLUN.getKey(), metaLUN) == null;
	}
}
