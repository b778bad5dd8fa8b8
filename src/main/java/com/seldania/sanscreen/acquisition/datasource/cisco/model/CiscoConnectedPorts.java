package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Information about connected devices from a configured interface.
 */
public class CiscoConnectedPorts extends NodeSet1<CiscoConnectedPort, CiscoIf, String> {
	/**
	 * Connected ports of one interface, keyed by CiscoConnectedPort.getKey1, the port WWN.
	 */
	public CiscoConnectedPorts(final CiscoIf parent) {
		super(parent);
	}
}
