/*
 * Key for the global storage port balance policy, binding GlobalStoragePortBalancePolicy to
 * StoragePortBalanceViolation.TYPE without any target id.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.StoragePortBalanceViolation;

public class GlobalStoragePortBalancePolicyKey extends GlobalPolicyKey<GlobalStoragePortBalancePolicy> {
    /**
     * Shared instance handed out by GlobalStoragePortBalancePolicy.getKey.
     */
    public final static GlobalStoragePortBalancePolicyKey INSTANCE = new GlobalStoragePortBalancePolicyKey();

    public GlobalStoragePortBalancePolicyKey() {
        super(GlobalStoragePortBalancePolicy.class,
            StoragePortBalanceViolation.TYPE);
    }
}
