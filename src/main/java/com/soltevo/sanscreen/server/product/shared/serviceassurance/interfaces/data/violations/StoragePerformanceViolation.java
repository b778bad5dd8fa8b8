/*
 * A no-argument PerformanceViolation subtype that fixes the STORAGE object type, the Storage class
 * and its TYPE string through one superclass call.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.violations;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.types.ObjectType;

/**
 * Violation created when a performance {@link com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations.Policy}
 * is violated on a {@link Storage} instance.
 */
@Deprecated
public class StoragePerformanceViolation extends PerformanceViolation {
	/**
	 * Changing this value makes previously serialized violations of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A literal copy of the class name, unaffected if the class is renamed.
	 */
	public static final String TYPE = "StoragePerformanceViolation";

	/**
	 * Each instance receives the same three constant arguments.
	 */
	public StoragePerformanceViolation() {
		super(ObjectType.STORAGE, Storage.class, StoragePerformanceViolation.TYPE);
	}
}
