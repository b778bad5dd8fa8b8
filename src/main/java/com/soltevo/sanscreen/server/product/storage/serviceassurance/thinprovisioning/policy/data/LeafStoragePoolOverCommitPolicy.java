/*
 * Per-pool over-commit policy; each getKey call builds a new key from the id its policy target
 * refers to.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * LeafStoragePoolOverCommitPolicy specifies expectations for a single storage pool.
 * 
 */
public class LeafStoragePoolOverCommitPolicy extends DataObjectPolicy
{
    @Override
    public Key getKey()
    {
        // Only a DataObjectPolicyTarget is accepted here, since any other target makes the cast
        // throw ClassCastException.
        return new LeafStoragePoolOverCommitPolicyKey(((DataObjectPolicyTarget)getPolicyTarget()).getDataObjectReference().getId());
    }
}
