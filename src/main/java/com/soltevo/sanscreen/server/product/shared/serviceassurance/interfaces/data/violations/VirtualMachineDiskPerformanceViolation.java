/*
 * A no-argument PerformanceViolation subtype that pairs ObjectType.HV_VIRTUAL_DISK, whose name
 * differs from the class name, with the VirtualMachineDisk class and its TYPE string.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachineDisk;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Violation created when a performance {@link com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations.Policy}
 * is violated on an {@link VirtualMachineDisk} instance.
 */
@Deprecated
public class VirtualMachineDiskPerformanceViolation extends PerformanceViolation {
	/**
	 * Changing this value makes previously serialized violations of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A literal copy of the class name, unaffected if the class is renamed.
	 */
	public static final String TYPE = "VirtualMachineDiskPerformanceViolation";

	/**
	 * Each instance receives the same three constant arguments.
	 */
	public VirtualMachineDiskPerformanceViolation() {
		super(ObjectType.HV_VIRTUAL_DISK, VirtualMachineDisk.class, VirtualMachineDiskPerformanceViolation.TYPE);
	}
}
