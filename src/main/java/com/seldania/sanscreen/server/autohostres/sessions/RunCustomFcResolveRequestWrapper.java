/*
 * Bundles the WWNs and the per-object-type rules for runCustomFcResolve into one request object;
 * the no-argument constructor lets a deserializer rebuild it on receipt.
 */
package com.seldania.sanscreen.server.autohostres.sessions;

import com.soltevo.ci.ar.engine.rule.ArRule;
import com.seldania.sanscreen.types.ObjectType;

import java.util.List;
import java.util.Map;
import java.util.Set;

class RunCustomFcResolveRequestWrapper {
	Set<String> wwns;
	Map<ObjectType, List<ArRule>> arRulesByType;
	
	public RunCustomFcResolveRequestWrapper() {

	}
	
	RunCustomFcResolveRequestWrapper(Set<String> wwns, Map<ObjectType, List<ArRule>> arRulesByType) {
		this.wwns = wwns;
		this.arRulesByType = arRulesByType;
	}
}
