package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.interfaces.data.StoragePoolCapacityViolation;

/**
 * {@link com.seldania.sanscreen.server.dataobject.historyobject.key.Key Key}
 * implementation representing expectations that apply to
 * {@link StorageLevelStoragePoolCapacityPolicy}.
 * 
 */
public class StorageLevelStoragePoolCapacityPolicyKey
        extends DataObjectPolicyKey<StorageLevelStoragePoolCapacityPolicy>
{
    /**
     * @param targetId  Id of {@link com.seldania.sanscreen.server.interfaces.data.inventory.Storage} that is subject of policy.
     */
    public StorageLevelStoragePoolCapacityPolicyKey(Long targetId)
    {
        // The STORAGE level and storage id distinguish this key from the leaf capacity key, which
        // uses the same violation type.
        super(StorageLevelStoragePoolCapacityPolicy.class,
                StoragePoolCapacityViolation.TYPE,
                PolicyLevels.STORAGE,
                targetId);
    }
}
