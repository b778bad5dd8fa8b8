/*
 * Transient violation that records one breach of a performance policy: the object's type and
 * class, its id and name, the measured value and the PolicyCondition it failed. The type and class
 * are fixed in the constructor. The id, name, value and condition are filled in later through
 * setters. isViolationTarget matches the violation against a class and id pair.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.types.ObjectType;
import com.soltevo.oci.serviceassurance.interfaces.data.PolicyCondition;

/**
 * A violation of a performance policy on one object: its type, the measured value and the policy
 * condition it broke.
 */
public class PerformanceViolation extends TransientViolation {

	private static final long serialVersionUID = 1L;

	private ObjectType objectType;
	private Class<? extends DataObject> dataObjectClass;
	private Long objectId;
	private String name;
	private double value;
	private PolicyCondition policyCondition;

	/**
	 * Leaves every field null or zero, so the violation matches no target until its class and id
	 * are set.
	 */
	protected PerformanceViolation() {
	}

	public PerformanceViolation(ObjectType objectType, Class<? extends DataObject> dataObjectClass, String violationType) {
		this.objectType = objectType;
		this.dataObjectClass = dataObjectClass;
		setViolationType(violationType);
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public Class<? extends DataObject> getDataObjectClass() {
		return dataObjectClass;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public PolicyCondition getPolicyCondition() {
		return policyCondition;
	}

	public void setPolicyCondition(PolicyCondition policyCondition) {
		this.policyCondition = policyCondition;
	}

	/**
	 * True for the object this violation is on.
	 */
	@Override
	public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
		// Both the stored class and the stored id must be non-null and equal to the arguments, so
		// a violation whose id was never set matches nothing. For example, class X with id 7
		// matches only (X, 7).
		return this.dataObjectClass != null && this.dataObjectClass.equals(dataObjectClass)
				&& objectId != null && objectId.equals(dataObjectId);
	}
}
