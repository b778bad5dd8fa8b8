package com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * A global policy whose key is always the shared GlobalBlockedGenericPolicyKey instance, so every
 * such policy yields the same key.
 */
public class GlobalBlockedGenericPolicy extends GlobalPolicy {
    @Override
    public Key getKey() {
        return GlobalBlockedGenericPolicyKey.INSTANCE;
    }
}
