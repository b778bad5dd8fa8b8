/*
 * Points to a violation by id and data object class, both passed to the superclass, and adds a
 * violation type string that takes part in equals, hashCode and toString.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

public class ViolationReference extends DataObjectReference {
	
	private static final long serialVersionUID = 1L;
	
	private final String violationType;
	
	public ViolationReference(Long id, String violationType, Class<? extends DataObject> dataObjectClass) {
		super(id, dataObjectClass);
		this.violationType = violationType;
	}
	
	/**
	 * Sets the type to an empty string, which equals treats as different from a null type.
	 */
	@SuppressWarnings("unused")
	private ViolationReference() {
		this.violationType = "";
	}
	
	public String getViolationType() {
		return violationType;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The instanceof check accepts subclasses and leaves the id and class comparison to the
		// superclass equals.
		if (!(o instanceof ViolationReference)) return false;
		if (!super.equals(o)) return false;
		
		ViolationReference that = (ViolationReference) o;
		
		if (violationType != null ? !violationType.equals(that.violationType) : that.violationType != null) return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (violationType != null ? violationType.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// The data object class is left out of the printed form.
		return "ViolationReference[id=" + this.getId() + ", type=" + violationType + "]";
	}

}
