/*
 * Bundles the initiator WWNs and the resolution methods for setResolutionMethod into one request
 * object; the no-argument constructor allows deserialization.
 */
package com.seldania.sanscreen.server.autohostres.sessions;

import com.soltevo.ci.ar.resolve.ResolveMethod;

import java.util.List;
import java.util.Set;

class SetResolutionMethodRequestWrapper {
	Set<String> wwnResolves;
	List<ResolveMethod> resolveMethods;
	
	public SetResolutionMethodRequestWrapper() {

	}
	
	SetResolutionMethodRequestWrapper(Set<String> wwnResolves, List<ResolveMethod> resolveMethods) {
		this.wwnResolves = wwnResolves;
		this.resolveMethods = resolveMethods;
	}
}
