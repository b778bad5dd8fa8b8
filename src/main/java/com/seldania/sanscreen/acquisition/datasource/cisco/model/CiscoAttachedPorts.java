/*
 * Set of CiscoAttachedPort nodes under one CiscoInterconnectPort, keyed by each attached port's
 * String name.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Node attached to a port
 */
public class CiscoAttachedPorts extends NodeSet1<CiscoAttachedPort, CiscoInterconnectPort, String> {
	public CiscoAttachedPorts(final CiscoInterconnectPort parent) {
		super(parent);
	}
}
