package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Storage level storage pool policy specifies expectations that apply to all storage pools managed by a storage platform.
 * 
 */
public class StorageLevelStoragePoolOverCommitPolicy extends DataObjectPolicy
{
    @Override
    public Key getKey()
    {
        // The target's id is a storage id, one key for all of its pools. The cast requires a
        // DataObjectPolicyTarget, and a new key is built on each call.
        return new StorageLevelStoragePoolOverCommitPolicyKey(((DataObjectPolicyTarget)getPolicyTarget()).getDataObjectReference().getId());
    }

}
