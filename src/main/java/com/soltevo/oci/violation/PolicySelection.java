/*
 * Serializable carrier that holds only the kind of selection; nothing here checks that getType()
 * matches the key it is stored under in a Policy.
 */
package com.soltevo.oci.violation;

import com.soltevo.oci.serviceassurance.interfaces.data.PolicySelectionType;

import java.io.Serializable;

/**
 * The plain form of a policy selection handed to the violation evaluation.
 */
public class PolicySelection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PolicySelectionType type;

	public PolicySelection(PolicySelectionType type) {
		this.type = type;
	}

	public PolicySelectionType getType() {
		return type;
	}
}
