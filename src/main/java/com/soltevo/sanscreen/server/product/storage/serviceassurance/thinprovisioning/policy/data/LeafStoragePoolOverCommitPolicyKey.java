/*
 * Key for a per-pool over-commit policy, as supplied by LeafStoragePoolOverCommitPolicy.getKey: it
 * pairs that policy class with StoragePoolOverCommitViolation.TYPE, the STORAGE_POOL level and the
 * pool's id.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data.StoragePoolOverCommitViolation;

public class LeafStoragePoolOverCommitPolicyKey
        extends DataObjectPolicyKey<LeafStoragePoolOverCommitPolicy>
{
    /**
     * @param targetId  Id of {@link com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool} that is subject of policy.
     */
    public LeafStoragePoolOverCommitPolicyKey(Long targetId)
    {
        // Passes PolicyLevels.STORAGE_POOL and a pool id; the storage-level keys pass
        // PolicyLevels.STORAGE with a storage id instead.
        super(LeafStoragePoolOverCommitPolicy.class,
                StoragePoolOverCommitViolation.TYPE,
                PolicyLevels.STORAGE_POOL,
                targetId);
    }
}
