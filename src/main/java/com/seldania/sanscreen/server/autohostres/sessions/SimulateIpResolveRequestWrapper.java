/*
 * Bundles the configuration, the IP addresses and the keep flag for simulateIpResolve into one
 * request object; the no-argument constructor allows deserialization.
 */
package com.seldania.sanscreen.server.autohostres.sessions;

import com.soltevo.ci.ar.resolve.AutoResolutionConfig;

import java.util.Set;

class SimulateIpResolveRequestWrapper {
	AutoResolutionConfig config;
	Set<String> ipResolves;
	boolean keepAhrResolveData;
	
	public SimulateIpResolveRequestWrapper() {

	}

	SimulateIpResolveRequestWrapper(AutoResolutionConfig config, Set<String> ipResolves, boolean keepAhrResolveData) {
		this.config = config;
		this.ipResolves = ipResolves;
		this.keepAhrResolveData = keepAhrResolveData;
	}
}
