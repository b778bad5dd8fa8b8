/*
 * Global-level storage pool over-commit policy whose getKey always returns
 * GlobalStoragePoolOverCommitPolicyKey.INSTANCE, one key object shared by every instance.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * GlobalStoragePoolOverCommitPolicy is the global level storage pool over-commit policy.
 * 
 */
public class GlobalStoragePoolOverCommitPolicy extends GlobalPolicy
{

    @Override
    public Key getKey()
    {
        return GlobalStoragePoolOverCommitPolicyKey.INSTANCE;
    }

}
