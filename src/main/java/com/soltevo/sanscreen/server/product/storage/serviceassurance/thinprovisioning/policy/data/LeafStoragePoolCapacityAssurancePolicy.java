/*
 * Per-pool capacity-assurance policy that builds a new key on every getKey call from the id of its
 * policy target.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * LeafStoragePoolCapacityAssurancePolicy specifies expectations for a single storage pool.
 *
 */
public class LeafStoragePoolCapacityAssurancePolicy extends DataObjectPolicy
{
    @Override
    public Key getKey()
    {
        // Throws ClassCastException if the target is not a DataObjectPolicyTarget; the key carries
        // the target id as read at call time.
        return new LeafStoragePoolCapacityAssurancePolicyKey(((DataObjectPolicyTarget)getPolicyTarget()).getDataObjectReference().getId());
    }
}
