package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Storage level storage pool policy specifies expectations that apply to all
 * storage pools in a storage platform.
 * 
 */
public class StorageLevelStoragePoolCapacityPolicy extends DataObjectPolicy
{
    @Override
    public Key getKey()
    {
        // The referenced id is the storage's, not a pool's. The cast fails unless the target is a
        // DataObjectPolicyTarget.
        return new StorageLevelStoragePoolCapacityPolicyKey(((DataObjectPolicyTarget)getPolicyTarget()).getDataObjectReference().getId());
    }

}
