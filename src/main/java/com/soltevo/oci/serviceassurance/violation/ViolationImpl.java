/*
 * Immutable value holder for a Violation: the constructor stores all ten fields once, and each
 * getter returns its field unchanged. Equality and hashing use the same nine fields, so objects
 * that compare equal also hash alike. toString prints only a short summary.
 */
package com.soltevo.oci.serviceassurance.violation;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.types.InputType;

import java.util.Objects;

public class ViolationImpl implements Violation {
	private final Long policyId;
	private final String name;
	private final Long policyConditionId;
	private final ViolationSeverity violationSeverity;
	private final double value;
	private final long startTime;
	private final Long elementId;
	private final long endTime;
	private final Long id;
	private final InputType inputType;

	/**
	 * Value, startTime and endTime arrive boxed and are unboxed into primitive fields, so passing
	 * null for any of them throws NullPointerException here.
	 */
	public ViolationImpl(
			Long id, String name,
			Long policyId,
			Long policyConditionId,
			Long elementId,
			InputType inputType,
			ViolationSeverity violationSeverity,
			Double value,
			Long startTime,
			Long endTime) {
		this.id = id;
		this.policyId = policyId;
		this.name = name;
		this.policyConditionId = policyConditionId;
		this.inputType = inputType;
		this.violationSeverity = violationSeverity;
		this.value = value;
		this.startTime = startTime;
		this.elementId = elementId;
		this.endTime = endTime;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Long getPolicyConditionId() {
		return this.policyConditionId;
	}

	@Override
	public ViolationSeverity getSeverity() {
		return this.violationSeverity;
	}

	@Override
	public Long getElementId() {
		return this.elementId;
	}

	@Override
	public long getStartTime() {
		return this.startTime;
	}

	@Override
	public long getEndTime() {
		return this.endTime;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public Long getPolicyId() {
		return policyId;
	}

	@Override
	public InputType getInputType() {
		return inputType;
	}

	@Override
	public double getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Only ViolationImpl instances can be equal, so another Violation implementation holding
		// identical values returns false.
		if (!(o instanceof ViolationImpl)) {
			return false;
		}
		ViolationImpl violation = (ViolationImpl) o;
		// Double.compare is used instead of == so that two NaN values count as equal while 0.0 and
		// -0.0 do not. Severity and input type are compared by reference, and policyId is not
		// compared at all.
		return Double.compare(violation.value, value) == 0 &&
				startTime == violation.startTime &&
				endTime == violation.endTime &&
				Objects.equals(name, violation.name) &&
				Objects.equals(policyConditionId, violation.policyConditionId) &&
				violationSeverity == violation.violationSeverity &&
				Objects.equals(elementId, violation.elementId) &&
				Objects.equals(id, violation.id) &&
				inputType == violation.inputType;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, leaving out policyId, so equal objects
		// always get equal hash codes.
		return Objects
				.hash(name, policyConditionId, violationSeverity, value, startTime, elementId, endTime, id,
						inputType);
	}

	@Override
	public String toString() {
		return "ViolationImpl{" +
				"name='" + name + '\'' +
				", policyConditionId=" + policyConditionId +
				", policyId=" + policyId +
				", value=" + value +
				'}';
	}
}
