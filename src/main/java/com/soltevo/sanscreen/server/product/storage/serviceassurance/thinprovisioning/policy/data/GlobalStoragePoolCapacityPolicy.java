/*
 * Global-level storage pool capacity policy; getKey hands back the shared
 * GlobalStoragePoolCapacityPolicyKey.INSTANCE, so all instances report one and the same key
 * object.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * GlobalStoragePoolCapacityPolicy is the global level storage pool capacity policy.
 * 
 */
public class GlobalStoragePoolCapacityPolicy extends GlobalPolicy
{

    @Override
    public Key getKey()
    {
        return GlobalStoragePoolCapacityPolicyKey.INSTANCE;
    }

}
