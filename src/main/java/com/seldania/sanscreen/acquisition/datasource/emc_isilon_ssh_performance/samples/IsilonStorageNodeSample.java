/*
 * Isilon-specific storage node sample that only passes its key to the generic server storage node
 * sample it extends.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;

public class IsilonStorageNodeSample extends ServerStorageNodeSample {

	/**
	 * Constructor
	 * @param storageNodeKey the storage node key
	 */
	public IsilonStorageNodeSample(String storageNodeKey) {
		super(storageNodeKey);
	}
		
}
