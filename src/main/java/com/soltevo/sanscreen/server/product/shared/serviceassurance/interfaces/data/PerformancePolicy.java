/*
 * Adapts a policy from the oci serviceassurance package into a Policy at performance level,
 * keeping the source object available through getPolicy.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;

import java.util.Date;

public class PerformancePolicy extends Policy {
	private static final long serialVersionUID = 8179862924519495153L;
	
	private com.soltevo.oci.serviceassurance.interfaces.data.Policy policy;

	/**
	 * The source's last modified time serves as both start and create time. The level, target,
	 * empty conditions and description are fixed, and a null source throws NullPointerException.
	 * The inherited equals does not compare the wrapped policy.
	 */
	public PerformancePolicy(com.soltevo.oci.serviceassurance.interfaces.data.Policy policy, String policyType) {
		
		// End time is a fixed date far in the future
		super(policy.getId(),
				new Date(policy.getLastModifiedTime()),
				new Date(5000000000000L),
				new Date(policy.getLastModifiedTime()),
				policyType,
				PolicyLevels.PERFORMANCE,
				PerformancePolicyTarget.INSTANCE,
				new PolicyConditions(),
				"Policy Description",
				policy.getOwner());
		
		this.policy = policy;
	}

	public com.soltevo.oci.serviceassurance.interfaces.data.Policy getPolicy() {
		return policy;
	}
	
	
}
