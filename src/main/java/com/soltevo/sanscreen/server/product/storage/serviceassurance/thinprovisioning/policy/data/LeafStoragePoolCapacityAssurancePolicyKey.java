package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data.StoragePoolCapacityAssuranceViolation;

/**
 * {@link com.seldania.sanscreen.server.dataobject.historyobject.key.Key Key}
 * implementation representing expectations that apply to
 * {@link LeafStoragePoolCapacityAssurancePolicy}.
 *
 */
public class LeafStoragePoolCapacityAssurancePolicyKey
    extends DataObjectPolicyKey<LeafStoragePoolCapacityAssurancePolicy>
{
    /**
     * @param targetId  Id of {@link com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool} that is subject of policy.
     */
    public LeafStoragePoolCapacityAssurancePolicyKey(Long targetId)
    {
        // Same violation type as the global and storage-level assurance keys; the STORAGE_POOL
        // level and the pool id tell this key apart from them.
        super(LeafStoragePoolCapacityAssurancePolicy.class,
             StoragePoolCapacityAssuranceViolation.TYPE,
             PolicyLevels.STORAGE_POOL,
             targetId);
    }
}
