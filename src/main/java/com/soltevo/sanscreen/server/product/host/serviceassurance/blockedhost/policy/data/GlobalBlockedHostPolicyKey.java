/*
 * A key for the global blocked-host policy, made from the policy class and the type name
 * "BlockedHost".
 */
package com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;

public class GlobalBlockedHostPolicyKey extends GlobalPolicyKey<GlobalBlockedHostPolicy> {
    /**
     * This single instance is what GlobalBlockedHostPolicy.getKey returns.
     */
    public static GlobalBlockedHostPolicyKey INSTANCE = new GlobalBlockedHostPolicyKey();

    public GlobalBlockedHostPolicyKey() {
        super(GlobalBlockedHostPolicy.class, "BlockedHost");
    }
}
