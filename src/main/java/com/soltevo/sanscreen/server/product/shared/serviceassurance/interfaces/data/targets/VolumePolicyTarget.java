/*
 * Ties a policy target to Volume by forwarding the description, Volume.class and the Long id to
 * DataObjectPolicyTarget.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.targets;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;

/**
 * A PolicyTarget for Voracle model Volumes.
 */
public class VolumePolicyTarget extends DataObjectPolicyTarget<Volume> {
	/**
	 * A fixed serial version keeps older serialized targets readable, and changing it breaks them.
	 */
	private static final long serialVersionUID = -1L;
	
	public VolumePolicyTarget(String targetDescription, Long id) {
		super(targetDescription, Volume.class, id);
	}
}
