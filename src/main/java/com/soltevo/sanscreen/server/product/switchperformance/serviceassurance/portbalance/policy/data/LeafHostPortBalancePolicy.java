/*
 * Host port balance policy attached to one data object; getKey builds a new key on each call from
 * that object's id.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

@SuppressWarnings("serial")
public class LeafHostPortBalancePolicy extends DataObjectPolicy {

	@Override
	public Key getKey() {
		// Casts the policy target to DataObjectPolicyTarget, so a target of any other type throws
		// ClassCastException.
		return new LeafHostPortBalancePolicyKey(
				((DataObjectPolicyTarget) getPolicyTarget())
						.getDataObjectReference().getId());
	}
}
