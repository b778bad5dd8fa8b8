/*
 * Global-level storage pool capacity-assurance policy; getKey returns the shared
 * GlobalStoragePoolCapacityAssurancePolicyKey.INSTANCE rather than building a key, so every
 * instance reports the same key object.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.GlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * GlobalStoragePoolCapacityAssurancePolicy is the global level storage pool capacity assurance policy.
 *
 */
public class GlobalStoragePoolCapacityAssurancePolicy extends GlobalPolicy
{

    @Override
    public Key getKey()
    {
        return GlobalStoragePoolCapacityAssurancePolicyKey.INSTANCE;
    }

}
