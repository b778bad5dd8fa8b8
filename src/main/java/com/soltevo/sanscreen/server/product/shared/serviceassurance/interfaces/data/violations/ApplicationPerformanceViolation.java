/*
 * A no-argument PerformanceViolation subtype that fixes three values at construction: the
 * APPLICATION object type, the Application class and its own TYPE string, all passed to the
 * superclass.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.Application;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Violation created when a performance {@link com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations.Policy}
 * is violated on an {@link Application} instance.
 */
@Deprecated
public class ApplicationPerformanceViolation extends PerformanceViolation {
	/**
	 * Changing this value makes previously serialized violations of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the simple class name as a literal, so renaming the class leaves this string
	 * unchanged.
	 */
	public static final String TYPE = "ApplicationPerformanceViolation";
	
	/**
	 * Takes no arguments, so every instance carries the same three values.
	 */
	public ApplicationPerformanceViolation() {
		super(ObjectType.APPLICATION, Application.class, ApplicationPerformanceViolation.TYPE);
	}
}
