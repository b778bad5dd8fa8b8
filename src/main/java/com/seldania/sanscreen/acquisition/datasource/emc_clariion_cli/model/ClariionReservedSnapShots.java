/*
 * Keyed collection of reserved snapshots under one instance; add stores each under its own key and
 * returns true only when put returns null for that key.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionReservedSnapShots extends NodeMap<ClariionInstance, ClariionReservedSnapShot.SnapShotKey, ClariionReservedSnapShot> {

	protected ClariionReservedSnapShots(ClariionInstance parent) {
		super(parent);
	}

	@Override
	public boolean add(final ClariionReservedSnapShot snapShot) {
		return put(snapShot.getKey(), snapShot) == null;
	}
}
