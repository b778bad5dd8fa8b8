/*
 * A no-argument PerformanceViolation subtype that pairs ObjectType.HV_VIRTUAL_MACHINE with the
 * VirtualMachine class and its own TYPE string, all passed to the superclass.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachine;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Violation created when a performance {@link com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations.Policy}
 * is violated on an {@link VirtualMachine} instance.
 */
@Deprecated
public class VirtualMachinePerformanceViolation extends PerformanceViolation {
	/**
	 * Changing this value makes previously serialized violations of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A literal copy of the class name, unaffected if the class is renamed.
	 */
	public static final String TYPE = "VirtualMachinePerformanceViolation";

	/**
	 * Each instance receives the same three constant arguments.
	 */
	public VirtualMachinePerformanceViolation() {
		super(ObjectType.HV_VIRTUAL_MACHINE, VirtualMachine.class, VirtualMachinePerformanceViolation.TYPE);
	}
}
