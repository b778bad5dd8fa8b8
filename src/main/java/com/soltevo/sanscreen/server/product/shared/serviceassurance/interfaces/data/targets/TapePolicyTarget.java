/*
 * Ties a policy target to Tape by forwarding the description, Tape.class and the Long id to
 * DataObjectPolicyTarget.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.targets;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.interfaces.data.inventory.Tape;

/**
 * A PolicyTarget for Voracle model tapes.
 */
public class TapePolicyTarget extends DataObjectPolicyTarget<Tape> {
	/**
	 * A fixed serial version keeps older serialized targets readable, and changing it breaks them.
	 */
	private static final long serialVersionUID = -1L;
	
	public TapePolicyTarget(String targetDescription, Long id) {
		super(targetDescription, Tape.class, id);
	}
}
