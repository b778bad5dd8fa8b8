package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data.StoragePoolCapacityViolation;

/**
 * {@link com.seldania.sanscreen.server.dataobject.historyobject.key.Key Key}
 * implementation representing expectations that apply to
 * {@link LeafStoragePoolCapacityPolicy}.
 * 
 */
public class LeafStoragePoolCapacityPolicyKey
        extends DataObjectPolicyKey<LeafStoragePoolCapacityPolicy>
{
    /**
     * @param targetId  Id of {@link com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool} that is subject of policy.
     */
    public LeafStoragePoolCapacityPolicyKey(Long targetId)
    {
        // Shares the capacity violation type with the global and storage-level keys; it is
        // distinguished by the STORAGE_POOL level and the pool id.
        super(LeafStoragePoolCapacityPolicy.class,
                StoragePoolCapacityViolation.TYPE,
                PolicyLevels.STORAGE_POOL,
                targetId);
    }
}
