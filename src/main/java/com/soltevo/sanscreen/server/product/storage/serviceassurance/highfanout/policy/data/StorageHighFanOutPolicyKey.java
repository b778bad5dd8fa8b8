/*
 * Key for a storage-level high fan-out policy. It combines the policy class, the "HighFanOut"
 * type, the STORAGE level and the target data object id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;

public class StorageHighFanOutPolicyKey extends DataObjectPolicyKey<StorageHighFanOutPolicy>
{
    public StorageHighFanOutPolicyKey(Long targetId)
    {
        super(StorageHighFanOutPolicy.class, "HighFanOut", PolicyLevels.STORAGE, targetId);
    }
}
