/*
 * Holds an instance's disks keyed by DiskKey. add reports true only when put returned null for the
 * disk's key.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionDisks extends NodeMap<ClariionInstance, ClariionDisk.DiskKey, ClariionDisk> {

	protected ClariionDisks(ClariionInstance parent) {
		super(parent);
	}

	@Override
	public boolean add(ClariionDisk disk) {
		return put(disk.getKey(), disk) == null;
	}
}
