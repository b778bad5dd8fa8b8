package com.soltevo.oci.serviceassurance.violation;

import com.soltevo.oci.violation.PerformanceViolation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.server.dataobject.IDataObject;
import com.seldania.sanscreen.types.InputType;

import java.io.Serializable;

public interface Violation extends IDataObject, Serializable {
	/**
	 * The globally unique identifier of this Violation.
	 */
	@Override
	public Long getId();

	/**
	 * Name of this Violation
	 */
	public String getName();

	/**
	 * @return Policy Id
	 */
	public Long getPolicyId();

	/**
	 * @return Policy Condition Id (this type of violation)
	 */
	public Long getPolicyConditionId();

	/**
	 * @return Severity of Violation
	 */
	public ViolationSeverity getSeverity();

	/**
	 * The ID of the Element associated with the Violation.
	 */
	public Long getElementId();

	/**
	 * Start of time period that this Violation was triggered.
	 */
	public long getStartTime();

	/**
	 * End of time period that this Violation was triggered.
	 */
	public long getEndTime();

	/**
	 * Returns the metric type that triggered this violation.
	 */
	public InputType getInputType();

	/**
	 * Returns the value of the metric that triggered this violation.
	 */
	public double getValue();

	/**
	 * Builds the shared PerformanceViolation from any Violation. The argument order differs from
	 * the getter order: element id comes before severity. getInputType() must not return null,
	 * because only its object type is passed on and a null would throw a NullPointerException.
	 */
	static PerformanceViolation convertToCommonPojo(Violation violation) {
		return new PerformanceViolation(violation.getId(),
				violation.getName(),
				violation.getPolicyId(),
				violation.getPolicyConditionId(),
				violation.getElementId(),
				violation.getSeverity(),
				violation.getInputType().getObjectType(),
				violation.getValue(),
				violation.getStartTime(),
				violation.getEndTime());
	}

}
