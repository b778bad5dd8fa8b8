/*
 * Holds the devices of one initiator group in a map keyed by each device's composite key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixInitiatorGroupDevices extends NodeMap<SymmetrixInitiatorGroup, SymmetrixInitiatorGroupDevice.SymKey, SymmetrixInitiatorGroupDevice> {
	protected SymmetrixInitiatorGroupDevices(SymmetrixInitiatorGroup parent) {
		super(parent);
	}

	/**
	 * Reports true only when put found no earlier entry under an equal key.
	 */
	@Override
	public boolean add(SymmetrixInitiatorGroupDevice device) {
		return put(device.getKey(), device) == null;
	}
}
