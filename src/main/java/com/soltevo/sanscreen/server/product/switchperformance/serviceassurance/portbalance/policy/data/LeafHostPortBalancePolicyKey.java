/*
 * Key for a per-host port balance policy that joins the leaf policy class, the host violation
 * type, the HOST policy level and the target object's id.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.HostPortBalanceViolation;

public class LeafHostPortBalancePolicyKey extends
		DataObjectPolicyKey<LeafHostPortBalancePolicy> {

	/**
	 * targetId is the id of the policy target's data object reference, as passed by
	 * LeafHostPortBalancePolicy.getKey.
	 */
	public LeafHostPortBalancePolicyKey(Long targetId) {
		super(LeafHostPortBalancePolicy.class,
				HostPortBalanceViolation.TYPE,
				PolicyLevels.HOST, targetId);

	}
}
