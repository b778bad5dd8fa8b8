/*
 * Packs an InputType and a set of element ids into one object, sent as the request body of
 * PolicyManagerRemoteEjbHttpClient.getPolicies.
 */
package com.soltevo.oci.serviceassurance.interfaces.remote;

import com.seldania.sanscreen.types.InputType;

import java.util.Set;

class GetPoliciesRequestWrapper {

	InputType inputType;
	Set<Long> elementIds;

	public GetPoliciesRequestWrapper() {
	}

	GetPoliciesRequestWrapper(InputType inputType, Set<Long> elementIds) {
		this.inputType = inputType;
		this.elementIds = elementIds;
	}

}
