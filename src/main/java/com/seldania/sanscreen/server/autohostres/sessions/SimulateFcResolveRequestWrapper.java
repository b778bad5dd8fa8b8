/*
 * Bundles the configuration, the FC WWNs and the keep flag for simulateFcResolve into one request
 * object; the no-argument constructor lets a deserializer rebuild it.
 */
package com.seldania.sanscreen.server.autohostres.sessions;

import com.soltevo.ci.ar.resolve.AutoResolutionConfig;

import java.util.Set;

class SimulateFcResolveRequestWrapper {
	AutoResolutionConfig config;
	Set<String> wwnResolves;
	boolean keepAhrResolveData;
	
	public SimulateFcResolveRequestWrapper() {

	}
	
	SimulateFcResolveRequestWrapper(AutoResolutionConfig config, Set<String> wwnResolves, boolean keepAhrResolveData) {
		this.config = config;
		this.wwnResolves = wwnResolves;
		this.keepAhrResolveData = keepAhrResolveData;
	}
}
