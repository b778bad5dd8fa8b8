package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSample;

/**
 * Performance sample for an Isilon server. The sums for all server nodes
 */
public class IsilonServerStorageSample extends ServerStorageSample {

	/**
	 * Constructor
	 * @param serverKey the key for the server
	 */
	public IsilonServerStorageSample(String serverKey) {
		// The key identifies the whole server, which holds the sums of its nodes.
		super(serverKey);
	}

}
