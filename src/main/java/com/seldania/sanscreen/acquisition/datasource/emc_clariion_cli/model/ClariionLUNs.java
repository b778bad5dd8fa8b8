/*
 * Holds the traditional LUNs of one ClariionInstance, each stored under its LUNKey.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionLUNs extends NodeMap<ClariionInstance, ClariionBaseLUN.LUNKey, ClariionLUN> {

	protected ClariionLUNs(ClariionInstance parent) {
		super(parent);
	}

	/**
	 * Takes the key from the LUN itself; returns true only when put returns null for that key.
	 */
	@Override
	public boolean add(ClariionLUN lun) {
		return put(lun.getKey(), lun) == null;
	}
}
