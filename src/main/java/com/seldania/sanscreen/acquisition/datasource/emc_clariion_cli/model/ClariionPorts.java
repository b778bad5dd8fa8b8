/*
 * Holds one processor's ports by PortKey; add stores the port under its own key and returns true
 * when put reports no earlier entry.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ClariionPorts extends NodeMap<ClariionStorageProcessor, ClariionPort.PortKey, ClariionPort>
{

	protected ClariionPorts(final ClariionStorageProcessor parent)
	{
		super(parent);
	}

	@Override
	public boolean add(final ClariionPort port)
	{
		return this.put(port.getKey(), port) == null;
	}
}
