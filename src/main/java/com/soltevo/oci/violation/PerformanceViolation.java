/*
 * Serializable record of one performance violation. Every field is final, set once by the
 * constructor and only read through getters, so an instance never changes after it is built.
 */
package com.soltevo.oci.violation;

import com.seldania.sanscreen.types.ObjectType;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;

import java.io.Serializable;

/**
 * The plain form of a performance violation handed on from the server: which policy condition an
 * element broke, with what value, and when.
 */
public class PerformanceViolation implements Serializable {

	/**
	 * A fixed version id lets serialized instances be read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ids are boxed and the constructor does not check them, so any of them is null if the
	 * caller passes null.
	 */
	private final Long id;
	private final String name;
	private final Long policyId;
	private final Long policyConditionId;
	private final Long elementId;
	private final ViolationSeverity severity;
	private final ObjectType objectType;
	/**
	 * The measured value is a primitive double, so it is never null.
	 */
	private final double value;
	/**
	 * Start and end times are kept exactly as passed; the constructor does not check that end
	 * comes after start.
	 */
	private final long startTime;
	private final long endTime;

	public PerformanceViolation(Long id, String name, Long policyId, Long policyConditionId, Long elementId,
			ViolationSeverity severity, ObjectType objectType, double value, long startTime, long endTime) {
		this.id = id;
		this.name = name;
		this.policyId = policyId;
		this.policyConditionId = policyConditionId;
		this.elementId = elementId;
		this.severity = severity;
		this.objectType = objectType;
		this.value = value;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getPolicyId() {
		return policyId;
	}

	public Long getPolicyConditionId() {
		return policyConditionId;
	}

	public Long getElementId() {
		return elementId;
	}

	public ViolationSeverity getSeverity() {
		return severity;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public double getValue() {
		return value;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
