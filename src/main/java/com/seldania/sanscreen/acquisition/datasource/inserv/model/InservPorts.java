/*
 * Holds the ports of one 3PAR instance, keyed by PortKey, and supplies descriptive comment lines
 * for them.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class InservPorts extends NodeMap<InServ3PARInstance, InservPort.PortKey, InservPort> {

	/**
	 * Explains the N:S:P position and the port modes; returned as is by getComments.
	 */
	private final static String[]	comments	= {
			"Ports",
			"'N:S:P' - The physical position of the port, in the syntax node:slot:port.",
			"          output is parsed each part is modeled separately as 'node', 'slot', and 'port'",
			"",
			"Mode.   - Indicates whether the port is an initiator or a target. Initiators connect to disks",
			"          (default) and target ports connect to hosts or fabrics. A target port that has yet to be",
			"          initialized by the system appears as suspended. Ethernet ports use peer mode." };

	protected InservPorts(InServ3PARInstance parent) {

		super(parent);
	}

	public String[] getComments() {

		return comments;
	}
}
