/*
 * Key for a per-storage port balance policy that joins the leaf policy class, the storage
 * violation type, the STORAGE policy level and the target object's id.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.StoragePortBalanceViolation;

public class LeafStoragePortBalancePolicyKey extends
		DataObjectPolicyKey<LeafStoragePortBalancePolicy> {

	/**
	 * targetId is the id of the policy target's data object reference, as passed by
	 * LeafStoragePortBalancePolicy.getKey.
	 */
	public LeafStoragePortBalancePolicyKey(Long targetId) {
		super(LeafStoragePortBalancePolicy.class,
				StoragePortBalanceViolation.TYPE,
				PolicyLevels.STORAGE, targetId);

	}
}
