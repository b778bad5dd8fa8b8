/*
 * Ties a policy target to StoragePool by forwarding the description, StoragePool.class and the
 * Long id to DataObjectPolicyTarget.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.targets;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;

/**
 * A PolicyTarget for Voracle model StoragePools.
 */
public class StoragePoolPolicyTarget extends DataObjectPolicyTarget<StoragePool> {
	/**
	 * A fixed serial version keeps older serialized targets readable, and changing it breaks them.
	 */
	private static final long serialVersionUID = -1L;
	
	public StoragePoolPolicyTarget(String targetDescription, Long id) {
		super(targetDescription, StoragePool.class, id);
	}
}
