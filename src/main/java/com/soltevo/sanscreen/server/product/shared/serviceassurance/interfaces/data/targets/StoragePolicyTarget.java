/*
 * Ties a policy target to Storage and has two constructors, one with a description and one
 * without, that both pass Storage.class and the Long id to DataObjectPolicyTarget.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.targets;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;

/**
 * A PolicyTarget for Voracle model Storage instances.
 */
public class StoragePolicyTarget extends DataObjectPolicyTarget<Storage> {
	private static final long serialVersionUID = -1L;
	
	/**
	 * Uses the superclass form that takes no description.
	 */
	public StoragePolicyTarget(Long id) {
		super(Storage.class, id);
	}
	
	/**
	 * Forwards the caller's description as well.
	 */
	public StoragePolicyTarget(String targetDescription, Long id) {
		super(targetDescription, Storage.class, id);
	}
}
