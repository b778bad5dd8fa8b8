/*
 * Policy target that ties a policy to one data object by wrapping its class and id in a
 * DataObjectReference. Equality and hashing add that reference on top of PolicyTarget's own
 * checks.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

/**
 * A PolicyTarget that is one data object, given by its class and id. Two targets are equal when
 * they are of the same class and point at the same object.
 */
public abstract class DataObjectPolicyTarget<T extends DataObject> extends PolicyTarget {

	private static final long serialVersionUID = -1L;

	private DataObjectReference dataObjectReference;

	/**
	 * Leaves the reference null; equals and hashCode treat null as a value of its own.
	 */
	protected DataObjectPolicyTarget() {
	}

	protected DataObjectPolicyTarget(Class<T> dataObjectClass, Long id) {
		this.dataObjectReference = new DataObjectReference(id, dataObjectClass);
	}

	protected DataObjectPolicyTarget(String targetDescription, Class<T> dataObjectClass, Long id) {
		super(targetDescription);
		this.dataObjectReference = new DataObjectReference(id, dataObjectClass);
	}

	public DataObjectReference getDataObjectReference() {
		return dataObjectReference;
	}

	@Override
	public boolean equals(Object o) {
		// Two targets are equal only when the parent check passes and the references are both
		// equal or both null.
		if (!super.equals(o)) {
			return false;
		}
		DataObjectPolicyTarget<?> that = (DataObjectPolicyTarget<?>) o;
		return dataObjectReference != null ? dataObjectReference.equals(that.dataObjectReference) : that.dataObjectReference == null;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-times-parent-hash combination, with 0 standing for a null reference,
		// so equal targets get equal hashes.
		return 31 * super.hashCode() + (dataObjectReference != null ? dataObjectReference.hashCode() : 0);
	}
}
