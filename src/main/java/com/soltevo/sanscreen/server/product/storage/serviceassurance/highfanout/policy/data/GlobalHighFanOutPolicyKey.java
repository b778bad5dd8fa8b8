/*
 * Key for the global high fan-out policy: it passes the policy class and the "HighFanOut" type to
 * GlobalPolicyKey, and INSTANCE is the shared key returned by GlobalHighFanOutPolicy.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicyKey;

public class GlobalHighFanOutPolicyKey extends GlobalPolicyKey<GlobalHighFanOutPolicy>
{
    public static GlobalHighFanOutPolicyKey INSTANCE = new GlobalHighFanOutPolicyKey();

    public GlobalHighFanOutPolicyKey()
    {
        super(GlobalHighFanOutPolicy.class, "HighFanOut");
    }
}
