/*
 * Ties a policy target to ServiceLevel and offers two constructors, one with a description and one
 * without, that both pass ServiceLevel.class and the id to DataObjectPolicyTarget.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.targets;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations.ServiceLevel;

/**
 * A PolicyTarget for Voracle model ServiceLevels.
 */
public class ServiceLevelPolicyTarget extends DataObjectPolicyTarget<ServiceLevel> {
	private static final long serialVersionUID = -1L;
	
	/**
	 * Calls the superclass form that takes no description, only the class token and id.
	 */
	public ServiceLevelPolicyTarget(Long id) {
		super(ServiceLevel.class, id);
	}
	
	/**
	 * Forwards the caller's description as well.
	 */
	public ServiceLevelPolicyTarget(String targetDescription, Long id) {
		super(targetDescription, ServiceLevel.class, id);
	}
}
