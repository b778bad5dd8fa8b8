/*
 * An abstract base whose full constructor always fixes the level to PolicyLevels.GLOBAL and the
 * target to the shared GlobalPolicyTarget.INSTANCE. Subclasses therefore supply only id, type,
 * description, owner and conditions.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.policy.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.GlobalPolicyTarget;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyConditions;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;

/*
 * Base class for policies at the global level.
 */
@SuppressWarnings("unused")
public abstract class GlobalPolicy extends PolicyBase {

    /**
     * The no-argument form sets none of the policy fields, so they stay unset until setters fill
     * them.
     */
    protected GlobalPolicy() {
    }

    protected GlobalPolicy(Long id, String policyType, String policyDescription, String owner, PolicyConditions policyConditions) {
        super(id, policyType, PolicyLevels.GLOBAL, policyDescription, owner, GlobalPolicyTarget.INSTANCE, policyConditions);
    }

}
