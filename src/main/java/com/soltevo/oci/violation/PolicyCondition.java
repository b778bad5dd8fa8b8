/*
 * Serializable carrier of one threshold condition of a policy. The check method of its threshold
 * type decides whether a measured value holds against thresholdValue.
 */
package com.soltevo.oci.violation;

import com.soltevo.oci.serviceassurance.interfaces.data.ThresholdType;

import java.io.Serializable;

/**
 * The plain form of a policy condition handed to the violation evaluation: a counter, how it is
 * compared and with which threshold, and its place in the policy's order.
 */
public class PolicyCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long id;
	/**
	 * policyId repeats the owning policy's id; nothing here checks that it matches the id of the
	 * Policy that holds this condition.
	 */
	private final Long policyId;
	private final String counterName;
	private final ThresholdType thresholdType;
	/**
	 * For example, with GREATER_THAN and a threshold of 90, getThresholdType().check(95, 90) is
	 * false, which means the condition is breached.
	 */
	private final double thresholdValue;
	private final int evalOrder;

	public PolicyCondition(Long id, Long policyId, String counterName, ThresholdType thresholdType, double thresholdValue, int evalOrder) {
		this.id = id;
		this.policyId = policyId;
		this.counterName = counterName;
		this.thresholdType = thresholdType;
		this.thresholdValue = thresholdValue;
		this.evalOrder = evalOrder;
	}

	public Long getId() {
		return id;
	}

	public Long getPolicyId() {
		return policyId;
	}

	public String getCounterName() {
		return counterName;
	}

	public ThresholdType getThresholdType() {
		return thresholdType;
	}

	public double getThresholdValue() {
		return thresholdValue;
	}

	public int getEvalOrder() {
		return evalOrder;
	}
}
