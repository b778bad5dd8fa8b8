/*
 * Builds the lookup key for a storage-level pool over-commit policy by handing the policy class,
 * the fixed name "StoragePoolOverCommit", the storage policy level and the caller's target id to
 * the framework key.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.policy.data.DataObjectPolicyKey;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util.PolicyLevels;

public class StorageLevelStoragePoolOverCommitPolicyKey extends
                                                 DataObjectPolicyKey<StorageLevelStoragePoolOverCommitPolicy>
{
	public StorageLevelStoragePoolOverCommitPolicyKey(
		final Long targetId)
	{
		super(
		   StorageLevelStoragePoolOverCommitPolicy.class,
		   "StoragePoolOverCommit",
		   PolicyLevels.STORAGE,
		   targetId);
	}
}
