/*
 * Keyed collection of Node entries for one parent instance, indexed by NodeKey, with fixed text
 * describing the node columns.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class Nodes extends NodeMap<InServ3PARInstance, Node.NodeKey, Node> {
	private final static String[] comments = {
			"Nodes",
			"'Master' - Specifies if the node is the master node.",
			"",
			"'InCluster' - Indicates if the node is in the cluster.",
			"",
			"'Control Mem (MB)' - The Total memory in the node in MB.",
			"",
			"'Data Mem (MB)' - The Total data memory in the node in MB.",
			"",
			"'CPU Mhz' - CPU speed.",
			"",
			"'CPU Num' - Number of processors.",
			"",
			"'Model' - Model in Micro Controller Unit.",
			"",
			"'Version' - Firmware version of Micro Controller Unit."
	};

	protected Nodes(InServ3PARInstance parent) {
		super(parent);
	}

	/**
	 * Returns the shared static array itself, not a copy, so edits to it reach every Nodes object.
	 */
	public String[] getComments() {
		return comments;
	}
}
