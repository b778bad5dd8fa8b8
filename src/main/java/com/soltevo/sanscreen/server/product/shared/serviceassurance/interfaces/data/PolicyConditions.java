/*
 * Serializable base for policy conditions that holds only an enabled flag, with equality based on
 * that flag and the exact runtime class.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import java.io.Serializable;

/**
 * Base of the conditions a policy checks; a policy with conditions that are not enabled raises no
 * violation.
 */
public class PolicyConditions implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean enabled;

	public PolicyConditions() {
	}

	public PolicyConditions(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean equals(Object o) {
		// Because getClass() is compared, a subclass never equals the base class or another
		// subclass, even when the flag is the same.
		return this == o || (o != null && getClass() == o.getClass() && enabled == ((PolicyConditions) o).enabled);
	}

	@Override
	public int hashCode() {
		return enabled ? 1 : 0;
	}
}
