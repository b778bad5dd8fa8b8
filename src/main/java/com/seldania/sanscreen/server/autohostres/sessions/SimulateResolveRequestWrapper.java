/*
 * Bundles the configuration, both the WWN and IP sets, and the keep flag for simulateResolve into
 * one request object; the no-argument constructor lets a deserializer rebuild it.
 */
package com.seldania.sanscreen.server.autohostres.sessions;

import com.soltevo.ci.ar.resolve.AutoResolutionConfig;

import java.util.Set;

class SimulateResolveRequestWrapper {
	AutoResolutionConfig config;
	Set<String> wwnResolves;
	Set<String> ipResolves;
	boolean keepAhrResolveData;
	
	public SimulateResolveRequestWrapper() {

	}
	
	SimulateResolveRequestWrapper(AutoResolutionConfig config, Set<String> wwnResolves, 
			Set<String> ipResolves, boolean keepAhrResolveData) {
		this.config = config;
		this.wwnResolves = wwnResolves;
		this.ipResolves = ipResolves;
		this.keepAhrResolveData = keepAhrResolveData;
	}
}
