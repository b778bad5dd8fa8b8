/*
 * Bundles the WWNs and the regular expression rule for the simulateResolve2 request; the
 * no-argument constructor allows deserialization.
 */
package com.seldania.sanscreen.server.autohostres.sessions;

import com.soltevo.ci.ar.engine.rule.RegExpArRule;

import java.util.Set;

class SimulateResolve2RequestWrapper {
	Set<String> wwns;
	RegExpArRule regExRule;
	
	public SimulateResolve2RequestWrapper() {

	}
	
	SimulateResolve2RequestWrapper(Set<String> wwns, RegExpArRule regExRule) {
		this.wwns = wwns;
		this.regExRule = regExRule;
	}
}
