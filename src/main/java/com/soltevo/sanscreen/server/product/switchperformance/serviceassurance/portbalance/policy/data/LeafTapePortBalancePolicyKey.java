/*
 * Key for a per-tape port balance policy that joins the leaf policy class, the tape violation
 * type, the TAPE policy level and the target object's id.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.TapePortBalanceViolation;

public class LeafTapePortBalancePolicyKey extends
		DataObjectPolicyKey<LeafTapePortBalancePolicy> {

	/**
	 * targetId is the id of the policy target's data object reference, as passed by
	 * LeafTapePortBalancePolicy.getKey.
	 */
	public LeafTapePortBalancePolicyKey(Long targetId) {
		super(LeafTapePortBalancePolicy.class,
				TapePortBalanceViolation.TYPE,
				PolicyLevels.TAPE, targetId);

	}
}
