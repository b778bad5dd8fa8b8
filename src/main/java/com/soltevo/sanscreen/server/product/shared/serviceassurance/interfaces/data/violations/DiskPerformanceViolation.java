/*
 * A no-argument PerformanceViolation subtype that fixes the DISK object type, the Disk class and
 * its TYPE string through one superclass call.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.Disk;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Violation created when a performance {@link com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations.Policy}
 * is violated on a {@link Disk} instance.
 */
@Deprecated
public class DiskPerformanceViolation extends PerformanceViolation {
	/**
	 * Changing this value makes previously serialized violations of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A literal copy of the class name, unaffected if the class is renamed.
	 */
	public static final String TYPE = "DiskPerformanceViolation";

	/**
	 * Each instance receives the same three constant arguments.
	 */
	public DiskPerformanceViolation() {
		super(ObjectType.DISK, Disk.class, DiskPerformanceViolation.TYPE);
	}
}
