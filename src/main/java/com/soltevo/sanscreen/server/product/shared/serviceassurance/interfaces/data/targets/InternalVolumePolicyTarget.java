/*
 * Ties a policy target to InternalVolume: the constructor forwards the description,
 * InternalVolume.class and the Long id unchanged to DataObjectPolicyTarget.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.targets;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;

/**
 * A PolicyTarget for Voracle model InternalVolumes.
 */
public class InternalVolumePolicyTarget extends DataObjectPolicyTarget<InternalVolume> {
	/**
	 * A fixed serial version keeps older serialized targets readable, and changing it breaks them.
	 */
	private static final long serialVersionUID = -1L;
	
	public InternalVolumePolicyTarget(String targetDescription, Long id) {
		super(targetDescription, InternalVolume.class, id);
	}
}
