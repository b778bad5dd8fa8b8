/*
 * Global host port balance policy whose getKey always returns the one shared
 * GlobalHostPortBalancePolicyKey, so every instance yields the same key.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

@SuppressWarnings("serial")
public class GlobalHostPortBalancePolicy extends GlobalPolicy {

    /**
     * @see com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicy#getKey()
     */
    @Override
    public Key getKey() {
        return GlobalHostPortBalancePolicyKey.INSTANCE;
    }
}
