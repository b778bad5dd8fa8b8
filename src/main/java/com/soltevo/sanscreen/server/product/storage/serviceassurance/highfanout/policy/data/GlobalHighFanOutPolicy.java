/*
 * A global high fan-out policy; every instance returns the one shared
 * GlobalHighFanOutPolicyKey.INSTANCE as its key.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicy;

public class GlobalHighFanOutPolicy extends GlobalPolicy
{
    @Override
    public GlobalHighFanOutPolicyKey getKey()
    {
        return GlobalHighFanOutPolicyKey.INSTANCE;
    }
}
