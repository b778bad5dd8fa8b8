/*
 * A no-argument PerformanceViolation subtype that fixes the QTREE object type, the Qtree class and
 * its TYPE string through a single superclass call.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.Qtree;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Violation created when a performance {@link com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations.Policy}
 * is violated on an {@link Qtree} instance.
 */
@Deprecated
public class QtreePerformanceViolation extends PerformanceViolation {
	/**
	 * Changing this value makes previously serialized violations of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A literal copy of the class name, unaffected if the class is renamed.
	 */
	public static final String TYPE = "QtreePerformanceViolation";

	/**
	 * Each instance receives the same three constant arguments.
	 */
	public QtreePerformanceViolation() {
		super(ObjectType.QTREE, Qtree.class, QtreePerformanceViolation.TYPE);
	}
}
