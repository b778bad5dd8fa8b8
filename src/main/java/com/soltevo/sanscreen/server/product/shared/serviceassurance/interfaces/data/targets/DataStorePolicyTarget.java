/*
 * Ties a policy target to the DataStore class: the constructor hands the description, that class
 * token and the Long id to DataObjectPolicyTarget.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.targets;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.DataStore;

/**
 * A PolicyTarget for Voracle model data stores.
 */
public class DataStorePolicyTarget extends DataObjectPolicyTarget<DataStore> {
	/**
	 * A fixed serial version keeps older serialized targets readable, and changing it makes them
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -1L;
	
	public DataStorePolicyTarget(String targetDescription, Long id) {
		super(targetDescription, DataStore.class, id);
	}
}
