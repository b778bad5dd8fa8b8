/*
 * A key for the global blocked-generic policy, made from the policy class and the type name
 * "BlockedGeneric".
 */
package com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;

public class GlobalBlockedGenericPolicyKey extends GlobalPolicyKey<GlobalBlockedGenericPolicy> {
    /**
     * This single instance is what GlobalBlockedGenericPolicy.getKey returns.
     */
    public static GlobalBlockedGenericPolicyKey INSTANCE = new GlobalBlockedGenericPolicyKey();

    public GlobalBlockedGenericPolicyKey() {
        super(GlobalBlockedGenericPolicy.class, "BlockedGeneric");
    }
}
