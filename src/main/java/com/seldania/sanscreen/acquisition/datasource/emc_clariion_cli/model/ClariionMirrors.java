/*
 * Holds the mirror images of one ClariionInstance, each stored under its MirrorKey.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionMirrors extends NodeMap<ClariionInstance, ClariionMirror.MirrorKey, ClariionMirror> {

	protected ClariionMirrors(ClariionInstance parent) {
		super(parent);
	}

	/**
	 * Takes the key from the mirror itself; returns true only when put returns null for that key.
	 */
	@Override
	public boolean add(ClariionMirror mirror) {
		return put(mirror.getKey(), mirror) == null;
	}
}
