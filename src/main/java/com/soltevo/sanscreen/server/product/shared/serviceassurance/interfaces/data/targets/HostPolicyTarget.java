/*
 * Ties a policy target to the Host class by passing the description, Host.class and the Long id to
 * DataObjectPolicyTarget.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.targets;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DataObjectPolicyTarget;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;

/**
 * A PolicyTarget for Voracle model Hosts.
 */
public class HostPolicyTarget extends DataObjectPolicyTarget<Host> {
	/**
	 * A fixed serial version keeps older serialized targets readable, and changing it breaks them.
	 */
	private static final long serialVersionUID = -1L;
	
	public HostPolicyTarget(String targetDescription, Long id) {
		super(targetDescription, Host.class, id);
	}
}
