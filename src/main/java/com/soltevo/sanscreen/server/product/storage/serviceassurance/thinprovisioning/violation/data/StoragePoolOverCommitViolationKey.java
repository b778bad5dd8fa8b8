/*
 * Identifies an over-commit violation by element id, passing the violation class, the name
 * "StoragePoolOverCommit" and the id to the framework configuration-violation key;
 * StoragePoolOverCommitViolation.getKey creates it.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.data;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.data.DataObjectConfigurationViolationKey;

public class StoragePoolOverCommitViolationKey extends
                                               DataObjectConfigurationViolationKey<StoragePoolOverCommitViolation>
{
	public StoragePoolOverCommitViolationKey(
		final Long elementId)
	{
		super(
		   StoragePoolOverCommitViolation.class,
		   "StoragePoolOverCommit",
		   elementId);
	}
}
