/*
 * Key for the global host port balance policy, binding GlobalHostPortBalancePolicy to
 * HostPortBalanceViolation.TYPE without any target id.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.HostPortBalanceViolation;

public class GlobalHostPortBalancePolicyKey extends GlobalPolicyKey<GlobalHostPortBalancePolicy> {
    /**
     * Shared instance handed out by GlobalHostPortBalancePolicy.getKey.
     */
    public final static GlobalHostPortBalancePolicyKey INSTANCE = new GlobalHostPortBalancePolicyKey();

    public GlobalHostPortBalancePolicyKey() {
        super(GlobalHostPortBalancePolicy.class,
            HostPortBalanceViolation.TYPE);
    }
}
