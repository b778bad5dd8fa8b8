/*
 * A policy key for GlobalPolicy subclasses that always passes PolicyLevels.GLOBAL as the level, so
 * callers give only the class and the policy type.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.policy.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;

public abstract class GlobalPolicyKey<T extends GlobalPolicy> extends PolicyKey<T> {

    public GlobalPolicyKey(Class<T> hoClass, String policyType) {
        super(hoClass, policyType, PolicyLevels.GLOBAL);
    }
}
