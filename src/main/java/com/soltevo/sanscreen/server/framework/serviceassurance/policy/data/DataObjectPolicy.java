/*
 * An abstract policy base whose full constructor passes every value unchanged to PolicyBase,
 * leaving the level and target to the caller.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.policy.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyConditions;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyTarget;

public abstract class DataObjectPolicy extends PolicyBase {

    public DataObjectPolicy() {
    }

    /**
     * The arguments reach PolicyBase in the same order, and none is checked here.
     */
    public DataObjectPolicy(Long id, String policyType, String policyLevel, String policyDescription, String owner, PolicyTarget policyTarget, PolicyConditions policyConditions) {
        super(id, policyType, policyLevel, policyDescription, owner, policyTarget, policyConditions);
    }

}
