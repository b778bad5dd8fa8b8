/*
 * Key for the global tape port balance policy, binding GlobalTapePortBalancePolicy to
 * TapePortBalanceViolation.TYPE without any target id.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.TapePortBalanceViolation;

public class GlobalTapePortBalancePolicyKey extends GlobalPolicyKey<GlobalTapePortBalancePolicy> {
    /**
     * Shared instance handed out by GlobalTapePortBalancePolicy.getKey.
     */
    public final static GlobalTapePortBalancePolicyKey INSTANCE = new GlobalTapePortBalancePolicyKey();

    public GlobalTapePortBalancePolicyKey() {
        super(GlobalTapePortBalancePolicy.class,
            TapePortBalanceViolation.TYPE);
    }
}
