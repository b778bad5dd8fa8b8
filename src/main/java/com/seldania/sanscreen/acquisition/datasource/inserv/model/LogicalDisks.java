/*
 * Keyed collection of LogicalDisk nodes under one parent instance, indexed by LogicalDiskKey, that
 * also supplies fixed explanatory comment text.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class LogicalDisks extends NodeMap<InServ3PARInstance,
			LogicalDisk.LogicalDiskKey, LogicalDisk> {
	/**
	 * Explains how CLI column headers map to the XML attribute names LogicalDisk writes, such as
	 * Lgct to numLoggingChunklets and Own to ownerNode and backupNodes.
	 */
	private final static String[] comments = {
			"LogicalDisks",
			"For clarity, some headers have different node names from the CLI output",
			"CLI header ->  xml node name           description", 
			"'Lgct'     ->  'numLoggingChunklets'   The number of chunklets that are logged to the logical disk.",
			"'LgId'     ->  'loggingDiskKey'        The ID of the logging disk that is being used for logging by the logical disk.",
			"'WThru'    ->  'writeThrough'          Indicates whether the logical disk is in write-through mode.",
			"'MapV'     ->  'mappedToVv'            Indicates if the logical disk is mapped to a virtual volume.",
			"'Own'      ->  'ownerNode' & 'backupNodes'",
			"                                       The format is '0/-/-/-'",
			"                                       The first number is the logical disk owner node, and the second number is the logical disk backup node",
			"                                       I think the node refers to the Controller Node * ",
			" * Controller Nodes deliver performance and connectivity within an InServ Storage Server. A single system can ", 
			"   be modularly configured as a cluster of two to eight of these Nodes."
	};

	protected LogicalDisks(InServ3PARInstance parent) {
		super(parent);
	}

	/**
	 * Returns the same static array on every call, not a copy, so changing its elements changes
	 * the text for every instance.
	 */
	public final String[] getComments() {
		return comments;
	}
}
