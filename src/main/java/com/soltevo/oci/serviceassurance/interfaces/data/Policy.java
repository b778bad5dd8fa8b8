/*
 * Models a rule that tests Measurement counter values against a set of PolicyCondition thresholds
 * and reports which conditions are breached. It also carries PolicySelections, ordering, a time
 * window, an owner and an email address set. evaluate uses conditionEvaluationType to decide how
 * the conditions combine and calls checkByCondition for each one. checkByCondition reads the
 * condition's counter from the measurement and applies the condition's ThresholdType.
 * convertToCommonPojo maps an instance, with its conditions and selections, into the
 * com.soltevo.oci.violation model.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

import com.soltevo.oci.serviceassurance.interfaces.Measurement;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.types.InputType;
import com.seldania.sanscreen.types.PolicyConditionEvalType;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Policy extends DataObject
{
	private static final long serialVersionUID = 5333639009200868536L;

	private String name;
	private InputType inputType;
	private ViolationSeverity severity;

	private Set<PolicyCondition> policyConditions;
	private Set<PolicySelection> policySelections;

	/**
	 * Starts at -1 from the shorter constructors until setEvaluationOrder runs. Like owner and
	 * lastModifiedTime, it is outside equals and hashCode.
	 */
	private int evaluationOrder;
	private boolean stopEvaluation;
	private int timeWindow;
	private PolicyConditionEvalType conditionEvaluationType;
	private String owner;

	private long lastModifiedTime;

	/**
	 * equals and hashCode call methods on this set directly, so it must be non-null. The
	 * nine-argument constructor supplies an empty set for that reason.
	 */
	private Set<String> emailAddresses;

	public Policy(Long objId, String name, InputType inputType, ViolationSeverity severity, Set<PolicySelection> policySelections, Set<PolicyCondition> policyConditions,
			int evaluationOrder, boolean stopEvaluation, int timeWindow, PolicyConditionEvalType conditionEvaluationType, String owner, long lastModifiedTime,
			Set<String> emailAddresses)
	{
		super(objId);
		this.evaluationOrder = evaluationOrder;
		this.stopEvaluation = stopEvaluation;
		this.timeWindow = timeWindow;
		this.severity = severity;
		this.policyConditions = policyConditions;
		this.policySelections = policySelections;
		this.name = name;
		this.inputType = inputType;
		this.lastModifiedTime = lastModifiedTime;
		this.owner = owner;
		this.conditionEvaluationType = conditionEvaluationType;
		this.emailAddresses = emailAddresses;
	}

	public Policy(String name, InputType inputType, ViolationSeverity severity, Set<PolicySelection> policySelections, Set<PolicyCondition> policyConditions,
			boolean stopEvaluation, int timeWindow, PolicyConditionEvalType conditionEvaluationType, String owner, Set<String> emailAddresses)
	{
		// The id stays null, and evaluationOrder and lastModifiedTime start at -1.
		this(null, name, inputType, severity, policySelections, policyConditions, -1, stopEvaluation, timeWindow, conditionEvaluationType, owner, -1, emailAddresses);
	}

	public Policy(String name, InputType inputType, ViolationSeverity severity, Set<PolicySelection> policySelections, Set<PolicyCondition> policyConditions,
			boolean stopEvaluation, int timeWindow, PolicyConditionEvalType conditionEvaluationType, String owner)
	{
		// Same as above, but uses an empty immutable email set, so equals and hashCode still work.
		this(null, name, inputType, severity, policySelections, policyConditions, -1, stopEvaluation, timeWindow, conditionEvaluationType, owner, -1, Collections.emptySet());
	}

	/**
	 * Leaves every field at its default, and only code inside this class can call it.
	 */
	@SuppressWarnings({ "unused", "lgtm[java/uninitialized-field]" })
	private Policy()
	{
	}


	/**
	 * Returns the breached conditions, or an empty set when the policy holds. In ANY mode, every
	 * condition whose check fails is collected. In ALL mode, one passing condition returns an
	 * empty set at once, which discards anything gathered so far, so the result does not depend on
	 * set order. If all conditions fail, only those with evalOrder 0 are kept. Example: A has
	 * evalOrder 0, B has evalOrder 1, and both fail. ANY gives {A, B} and ALL gives {A}. If B
	 * passes, ANY gives {A} and ALL gives {}. No conditions gives an empty set in both modes. A
	 * null type throws NullPointerException at the switch.
	 */
	public Set<PolicyCondition> evaluate(Measurement measurement)
	{
		Set<PolicyCondition> breachedPolicyConditions = new HashSet<>();
		switch (conditionEvaluationType)
		{
			case ANY:
				for (PolicyCondition policyCondition : policyConditions)
				{
					if (!checkByCondition(measurement, policyCondition))
					{
						breachedPolicyConditions.add(policyCondition);
					}
				}
				break;
			case ALL:
				for (PolicyCondition policyCondition : policyConditions)
				{
					if (checkByCondition(measurement, policyCondition))
					{
						return Collections.emptySet();
					}
					else if (policyCondition.getEvalOrder() == 0)
					{
						breachedPolicyConditions.add(policyCondition);
					}
				}
				break;
			default:
				throw new IllegalStateException("Wrong policy conditionEvaluationType: " + conditionEvaluationType + " for policy: " + getId());
		}
		return breachedPolicyConditions;
	}

	/**
	 * Returns true when the value passes and false when it breaches, since evaluate treats false
	 * as a breach.
	 */
	private boolean checkByCondition(Measurement measurement, PolicyCondition policyCondition)
	{
		final String counterName = policyCondition.getCounterName();
		final double value = measurement.getCounterValue(counterName);
		// a value of exactly -1 counts as a breached condition
		if (Double.compare(value, -1.0) == 0)
		{
			return false;
		}
		// A NaN reading never breaches, whatever the threshold is.
		if (Double.isNaN(value))
		{
			return true;
		}
		final double thresholdValue = policyCondition.getThresholdValue();
		final ThresholdType thresholdType = policyCondition.getThresholdType();
		// ThresholdType decides the direction of the comparison, and a true result here counts as
		// passing.
		return thresholdType.check(value, thresholdValue);
	}

	/**
	 * Ignores the id, owner, evaluationOrder and lastModifiedTime, so a saved policy and an
	 * unsaved one with the same rule content are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Policy policy = (Policy) o;

		if (stopEvaluation != policy.stopEvaluation)
			return false;
		if (timeWindow != policy.timeWindow)
			return false;
		if (inputType != policy.inputType)
			return false;
		if (!name.equals(policy.name))
			return false;
		if (!policyConditions.equals(policy.policyConditions))
			return false;
		// Only selections may be null on both sides. Name, conditions and the email set are
		// dereferenced directly.
		if (policySelections != null ? !policySelections.equals(policy.policySelections) : policy.policySelections != null)
			return false;
		if (!emailAddresses.equals(policy.emailAddresses))
			return false;
		if (conditionEvaluationType != policy.conditionEvaluationType)
			return false;

		return severity == policy.severity;
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, which keeps the equals/hashCode contract. Here
		// inputType, severity and conditionEvaluationType must be non-null, even though equals
		// compares them by reference.
		int result = name.hashCode();
		result = 31 * result + inputType.hashCode();
		result = 31 * result + severity.hashCode();
		result = 31 * result + policyConditions.hashCode();
		result = 31 * result + (policySelections != null ? policySelections.hashCode() : 0);
		result = 31 * result + (stopEvaluation ? 1 : 0);
		result = 31 * result + timeWindow;
		result = 31 * result + conditionEvaluationType.hashCode();
		result = 31 * result + emailAddresses.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		// Leaves out the id and the email addresses.
		return "Policy{" +
				"name='" + name + '\'' +
				", inputType=" + inputType +
				", severity=" + severity +
				", policyConditions=" + policyConditions +
				", policySelections=" + policySelections +
				", evaluationOrder=" + evaluationOrder +
				", stopEvaluation=" + stopEvaluation +
				", timeWindow=" + timeWindow +
				", owner='" + owner + '\'' +
				", lastModifiedTime=" + lastModifiedTime +
				", conditionEvaluationType=" + conditionEvaluationType +
				'}';
	}

	public String getName()
	{
		return name;
	}

	public InputType getInputType()
	{
		return inputType;
	}

	public ViolationSeverity getViolationSeverity()
	{
		return severity;
	}

	public Set<PolicyCondition> getPolicyConditions()
	{
		return policyConditions;
	}

	public Set<PolicySelection> getPolicySelections()
	{
		return policySelections;
	}

	public int getEvaluationOrder()
	{
		return evaluationOrder;
	}

	public boolean isStopEvaluation()
	{
		return stopEvaluation;
	}

	public int getTimeWindow()
	{
		return timeWindow;
	}

	public String getOwner()
	{
		return owner;
	}

	public long getLastModifiedTime()
	{
		return lastModifiedTime;
	}

	public PolicyConditionEvalType getConditionEvaluationType()
	{
		return conditionEvaluationType;
	}

	/**
	 * Changes neither equality nor hash, since evaluationOrder is outside both.
	 */
	public void setEvaluationOrder(int evaluationOrder)
	{
		this.evaluationOrder = evaluationOrder;
	}

	public void setLastModifiedTime(long lastModifiedTime)
	{
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * Changing a field used by hashCode while the policy sits in a hash-based collection leaves it
	 * in the wrong bucket. This also applies to setPolicyConditions and the setters below.
	 */
	public void setPolicySelections(Set<PolicySelection> policySelections)
	{
		this.policySelections = policySelections;
	}

	public void setPolicyConditions(Set<PolicyCondition> policyConditions)
	{
		this.policyConditions = policyConditions;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setInputType(InputType inputType)
	{
		this.inputType = inputType;
	}

	public void setSeverity(ViolationSeverity severity)
	{
		this.severity = severity;
	}

	public void setStopEvaluation(boolean stopEvaluation)
	{
		this.stopEvaluation = stopEvaluation;
	}

	public void setTimeWindow(int timeWindow)
	{
		this.timeWindow = timeWindow;
	}

	public void setConditionEvaluationType(PolicyConditionEvalType conditionEvaluationType)
	{
		this.conditionEvaluationType = conditionEvaluationType;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public Set<String> getEmailAddresses()
	{
		return emailAddresses;
	}

	public void setEmailAddresses(Set<String> emailAddresses)
	{
		this.emailAddresses = emailAddresses;
	}

	/**
	 * Builds the violation-model Policy. The input type is reduced to its object type, and the
	 * email set is not carried over. The connection is used only to convert selections.
	 */
	public static com.soltevo.oci.violation.Policy convertToCommonPojo(Connection connection, com.soltevo.oci.serviceassurance.interfaces.data.Policy composePolicy)
	{
		// Converts each condition and keys it by id. Collectors.toMap throws IllegalStateException
		// on a duplicate key. For example, two conditions made with PolicyCondition's
		// four-argument constructor both have id -1, so the conversion fails.
		Map<Long, com.soltevo.oci.violation.PolicyCondition> convertedPolicyConditions = composePolicy.getPolicyConditions().stream()
				.map(PolicyCondition::convertToCommonPojo).collect(Collectors.toMap(com.soltevo.oci.violation.PolicyCondition::getId, Function.identity()));
		// Converts each selection and keys it by PolicySelectionType, so two selections of one
		// type also fail in toMap. Unlike equals, this needs policySelections to be non-null.
		Map<PolicySelectionType, com.soltevo.oci.violation.PolicySelection> convertedPolicySelections = composePolicy.getPolicySelections().stream()
				.map(p -> PolicySelection.convertToCommonPojo(connection, p))
				.collect(Collectors.toMap(com.soltevo.oci.violation.PolicySelection::getType, Function.identity()));
		// Passes arguments in the same order as this class's full constructor, leaving out the
		// email set.
		return new com.soltevo.oci.violation.Policy(composePolicy.getId(),
				composePolicy.getName(),
				composePolicy.getInputType().getObjectType(),
				composePolicy.getViolationSeverity(),
				convertedPolicySelections,
				convertedPolicyConditions,
				composePolicy.getEvaluationOrder(),
				composePolicy.isStopEvaluation(),
				composePolicy.getTimeWindow(),
				composePolicy.getConditionEvaluationType(),
				composePolicy.getOwner(),
				composePolicy.getLastModifiedTime());
	}
}
