/*
 * Serializable carrier of one performance policy. Its selections are keyed by selection type and
 * its conditions by condition id. It also holds the severity, the order and window settings, the
 * owner and the modification time. All fields are set once in the constructor and read through
 * getters.
 */
package com.soltevo.oci.violation;

import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.PolicyConditionEvalType;
import com.soltevo.oci.serviceassurance.interfaces.data.PolicySelectionType;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;

import java.io.Serializable;
import java.util.Map;

/**
 * The plain form of a performance policy handed to the violation evaluation: the objects it
 * selects, its conditions by id and how they are evaluated.
 */
public class Policy implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long id;
	private final String name;
	private final ObjectType objectType;
	private final ViolationSeverity violationSeverity;
	/**
	 * There is at most one selection per selection type, since the type is the map key.
	 */
	private final Map<PolicySelectionType, PolicySelection> policySelections;
	/**
	 * Conditions are keyed by id; their evaluation order is held in each PolicyCondition, not in
	 * the order of this map.
	 */
	private final Map<Long, PolicyCondition> policyConditions;
	private final int evaluationOrder;
	private final boolean stopEvaluation;
	/**
	 * Taken as given with no range check, so zero or negative values are accepted.
	 */
	private final int timeWindow;
	private final PolicyConditionEvalType conditionEvaluationType;
	private final String owner;
	private final long lastModifiedTime;

	public Policy(Long id, String name, ObjectType objectType, ViolationSeverity violationSeverity,
			Map<PolicySelectionType, PolicySelection> policySelections, Map<Long, PolicyCondition> policyConditions,
			int evaluationOrder, boolean stopEvaluation, int timeWindow, PolicyConditionEvalType conditionEvaluationType,
			String owner, long lastModifiedTime) {
		this.id = id;
		this.name = name;
		this.objectType = objectType;
		this.violationSeverity = violationSeverity;
		// The maps are stored by reference, not copied, so later changes to the caller's maps show
		// through the getters; final fields alone do not make the policy immutable.
		this.policySelections = policySelections;
		this.policyConditions = policyConditions;
		this.evaluationOrder = evaluationOrder;
		this.stopEvaluation = stopEvaluation;
		this.timeWindow = timeWindow;
		this.conditionEvaluationType = conditionEvaluationType;
		this.owner = owner;
		this.lastModifiedTime = lastModifiedTime;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public ViolationSeverity getViolationSeverity() {
		return violationSeverity;
	}

	public Map<PolicySelectionType, PolicySelection> getPolicySelections() {
		return policySelections;
	}

	public Map<Long, PolicyCondition> getPolicyConditions() {
		return policyConditions;
	}

	public int getEvaluationOrder() {
		return evaluationOrder;
	}

	public boolean isStopEvaluation() {
		return stopEvaluation;
	}

	public int getTimeWindow() {
		return timeWindow;
	}

	public PolicyConditionEvalType getConditionEvaluationType() {
		return conditionEvaluationType;
	}

	public String getOwner() {
		return owner;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}
}
