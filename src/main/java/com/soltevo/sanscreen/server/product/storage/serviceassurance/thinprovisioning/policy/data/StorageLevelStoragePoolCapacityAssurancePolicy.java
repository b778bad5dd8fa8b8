package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Storage level storage pool policy specifies expectations that apply to all
 * storage pools in a storage platform.
 *
 */
public class StorageLevelStoragePoolCapacityAssurancePolicy extends DataObjectPolicy
{
    @Override
    public Key getKey()
    {
        // Here the target id is a Storage id, not a pool id. The cast requires a
        // DataObjectPolicyTarget, and a new key is built per call.
        return new StorageLevelStoragePoolCapacityAssurancePolicyKey(((DataObjectPolicyTarget)getPolicyTarget()).getDataObjectReference().getId());
    }

}
