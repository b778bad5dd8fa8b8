/*
 * Per-pool capacity policy whose getKey creates a fresh key each call from its target's
 * data-object id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * LeafStoragePoolCapacityPolicy specifies expectations for a single storage pool.
 * 
 */
public class LeafStoragePoolCapacityPolicy extends DataObjectPolicy
{
    @Override
    public Key getKey()
    {
        // The cast fails with ClassCastException for any target other than a
        // DataObjectPolicyTarget; the id is read from the target on each call.
        return new LeafStoragePoolCapacityPolicyKey(((DataObjectPolicyTarget)getPolicyTarget()).getDataObjectReference().getId());
    }
}
