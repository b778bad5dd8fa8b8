/*
 * Holds one threshold test for a policy: the counter to read, a ThresholdType and a value to
 * compare against, the owning policy id, and an evalOrder that Policy.evaluate checks in ALL mode.
 * equals and hashCode cover every field except the DataObject id. convertToCommonPojo copies every
 * field, including the id, into the violation-model PolicyCondition.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Objects;

public final class PolicyCondition extends DataObject
{
	private static final long serialVersionUID = -290028299097037145L;

	private Long policyId;
	private String counterName;
	private ThresholdType thresholdType;
	private double thresholdValue;
	private int evalOrder;


	public PolicyCondition()
	{
	}

	/**
	 * Takes a boxed Double and Integer but stores them as primitives, so passing null for either
	 * throws NullPointerException on unboxing.
	 */
	@SuppressWarnings("WeakerAccess")
	public PolicyCondition(Long objId, Long policyId, String counterName, ThresholdType thresholdType, Double thresholdValue, Integer evalOrder)
	{
		super(objId);
		this.policyId = policyId;
		this.counterName = counterName;
		this.thresholdType = thresholdType;
		this.thresholdValue = thresholdValue;
		this.evalOrder = evalOrder;
	}

	public PolicyCondition(String counterName, ThresholdType thresholdType, Double thresholdValue, Integer evalOrder)
	{
		// Uses -1L for both ids. equals ignores the object id, so conditions built this way
		// compare by content, but Policy.convertToCommonPojo keys them by id and several would
		// collide there.
		this(-1L, -1L, counterName, thresholdType, thresholdValue, evalOrder);
	}

	public String getCounterName()
	{
		return counterName;
	}

	public ThresholdType getThresholdType()
	{
		return thresholdType;
	}

	public double getThresholdValue()
	{
		return thresholdValue;
	}

	public Long getPolicyId()
	{
		return policyId;
	}

	public void setPolicyId(Long policyId)
	{
		this.policyId = policyId;
	}

	public void setCounterName(String counterName)
	{
		this.counterName = counterName;
	}

	public void setThresholdType(ThresholdType thresholdType)
	{
		this.thresholdType = thresholdType;
	}

	/**
	 * The boxed parameter is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setThresholdValue(Double thresholdValue)
	{
		this.thresholdValue = thresholdValue;
	}

	public int getEvalOrder()
	{
		return evalOrder;
	}

	public void setEvalOrder(int order)
	{
		this.evalOrder = order;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}

		// instanceof is enough here because the class is final, so no subclass can make equality
		// one-sided.
		if (!(other instanceof PolicyCondition))
		{
			return false;
		}

		PolicyCondition that = (PolicyCondition) other;

		// Double.compare makes NaN thresholds equal to each other and keeps 0.0 and -0.0 apart.
		// This matches Objects.hash, which boxes the double and hashes it as Double.
		return Double.compare(that.thresholdValue, thresholdValue) == 0 && evalOrder == that.evalOrder && Objects.equals(policyId, that.policyId) && Objects.equals(counterName, that.counterName) && thresholdType == that.thresholdType;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(policyId, counterName, thresholdType, thresholdValue, evalOrder);
	}

	public static com.soltevo.oci.violation.PolicyCondition convertToCommonPojo(com.soltevo.oci.serviceassurance.interfaces.data.PolicyCondition policyCondition)
	{
		return new com.soltevo.oci.violation.PolicyCondition(policyCondition.getId(), policyCondition.getPolicyId(), policyCondition.getCounterName(),
				policyCondition.getThresholdType(), policyCondition.getThresholdValue(), policyCondition.getEvalOrder());
	}
}
