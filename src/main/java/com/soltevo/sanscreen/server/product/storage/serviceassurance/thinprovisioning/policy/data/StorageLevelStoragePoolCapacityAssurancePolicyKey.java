/*
 * Key for capacity-assurance policies set at the storage level. It combines
 * StorageLevelStoragePoolCapacityAssurancePolicy, the same violation type used by the leaf and
 * global capacity-assurance keys, PolicyLevels.STORAGE and the storage id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data.StoragePoolCapacityAssuranceViolation;

/**
 * {@link com.seldania.sanscreen.server.dataobject.historyobject.key.Key Key}
 * implementation representing {@link StorageLevelStoragePoolCapacityAssurancePolicy}.
 *
 */
public class StorageLevelStoragePoolCapacityAssurancePolicyKey
    extends DataObjectPolicyKey<StorageLevelStoragePoolCapacityAssurancePolicy>
{
    /**
     * @param targetId  Id of {@link com.seldania.sanscreen.server.interfaces.data.inventory.Storage} that is subject of policy.
     */
    public StorageLevelStoragePoolCapacityAssurancePolicyKey(Long targetId)
    {
        // Shares StoragePoolCapacityAssuranceViolation.TYPE with the leaf key; it differs from it
        // in the policy class, the STORAGE level in place of STORAGE_POOL, and the id being that
        // of a storage rather than a pool.
        super(StorageLevelStoragePoolCapacityAssurancePolicy.class,
              StoragePoolCapacityAssuranceViolation.TYPE,
              PolicyLevels.STORAGE,
              targetId);
    }
}
