package com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * A global policy whose key is always the shared GlobalBlockedHostPolicyKey instance, so every
 * such policy yields the same key.
 */
public class GlobalBlockedHostPolicy extends GlobalPolicy {
    @Override
    public Key getKey() {
        return GlobalBlockedHostPolicyKey.INSTANCE;
    }
}
