/*
 * Holds one policy's settings and checks a Measurement against its conditions. evaluate reads each
 * PolicyCondition's counter, threshold type and value through checkByCondition. Depending on
 * conditionEvaluationType, it returns the conditions it reports as breached, or an empty set.
 * equals and hashCode cover the policy's content but leave out the id, evaluationOrder, owner and
 * lastModifiedTime, so a stored copy and an unsaved copy with the same settings compare equal.
 * convertToCommonPojo maps the object, with its conditions and selections, to
 * com.soltevo.oci.violation.Policy.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

import com.soltevo.oci.serviceassurance.interfaces.Measurement;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.types.InputType;
import com.seldania.sanscreen.types.PolicyConditionEvalType;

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
   * Set to -1 by the constructors that take no id; setEvaluationOrder changes it later.
   */
  private int evaluationOrder;
  private boolean stopEvaluation;
  private int timeWindow;
  private PolicyConditionEvalType conditionEvaluationType;
  private String owner;
  /**
   * Likewise -1 when built without an id, until setLastModifiedTime is called.
   */
  private long lastModifiedTime;
  /**
   * Compared in equals and hashCode but left out of toString and of convertToCommonPojo.
   */
  private Set<String> emailAddresses;


  public Policy(Long objId, String name, InputType inputType, ViolationSeverity severity,
      Set<PolicySelection> policySelections, Set<PolicyCondition> policyConditions, int evaluationOrder,
      boolean stopEvaluation,
      int timeWindow, PolicyConditionEvalType conditionEvaluationType, String owner, long lastModifiedTime,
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

  public Policy(String name, InputType inputType, ViolationSeverity severity,
      Set<PolicySelection> policySelections, Set<PolicyCondition> policyConditions, boolean stopEvaluation,
      int timeWindow, PolicyConditionEvalType conditionEvaluationType, String owner, Set<String> emailAddresses)
  {
    this(null, name, inputType, severity, policySelections, policyConditions, -1, stopEvaluation, timeWindow,
        conditionEvaluationType, owner, -1L, emailAddresses);
  }

  /**
   * Same as the constructor above, with an immutable empty set of email addresses.
   */
  public Policy(String name, InputType inputType, ViolationSeverity severity,
      Set<PolicySelection> policySelections, Set<PolicyCondition> policyConditions, boolean stopEvaluation,
      int timeWindow, PolicyConditionEvalType conditionEvaluationType, String owner)
  {
    this(null, name, inputType, severity, policySelections, policyConditions, -1, stopEvaluation, timeWindow,
        conditionEvaluationType, owner, -1L, Collections.emptySet());
  }

  /**
   * Leaves every field null, zero or false. evaluate throws on the null conditionEvaluationType
   * until setConditionEvaluationType is called.
   */
  private Policy()
  {
  }

  /**
   * Here a "check" means the result of checkByCondition. For ANY the result is a new mutable set;
   * for ALL it is either that set or the immutable empty set. Example with conditions A and B:
   * under ANY, if A's check passes and B's fails, the result is {B}. Under ALL, if both fail and
   * only A has evalOrder 0, the result is {A}. If either passes, the result is empty at once. A
   * null conditionEvaluationType throws from the switch itself, before the default branch is
   * reached.
   */
  public Set<PolicyCondition> evaluate(Measurement measurement)
  {
    Set<PolicyCondition> breachedPolicyConditions = new HashSet<>();
    switch (conditionEvaluationType)
    {
      case ANY: // all policyConditions must be met for this condition to be dropped
        for (PolicyCondition policyCondition : policyConditions)
        {
          if (!checkByCondition(measurement, policyCondition))
          {
            breachedPolicyConditions.add(policyCondition);
          }
        }
        break;
      case ALL: // if at least one policyCondition is met this condition is dropped
        for (PolicyCondition policyCondition : policyConditions)
        {
          // Returning here skips the remaining conditions, whose order follows the set's iteration
          // order.
          if (checkByCondition(measurement, policyCondition))
          {
            return Collections.emptySet();
          }
          // Only conditions with evalOrder 0 are collected, so if none has it, an ALL policy whose
          // checks all fail still yields an empty set.
          if (policyCondition.getEvalOrder() == 0)
          {
            breachedPolicyConditions.add(policyCondition);
          }
        }
        break;
      default:
        throw new IllegalStateException(
            "Wrong policy conditionEvaluationType: " + conditionEvaluationType + " for policy: " + getId());
    }

    return breachedPolicyConditions;
  }

  /**
   * Gets its result in three cases. A counter value of exactly -1.0 counts as not met. NaN counts
   * as met without consulting the threshold. Any other value is passed with the threshold to the
   * condition's ThresholdType. So under ANY a missing counter reports the condition as breached,
   * while a NaN value never does.
   */
  private boolean checkByCondition(Measurement measurement, PolicyCondition policyCondition)
  {
    String counterName = policyCondition.getCounterName();
    double value = measurement.getCounterValue(counterName);
    // Double.compare returns 0 only for exactly -1.0; a NaN value does not match here and goes on
    // to the next test.
    if (Double.compare(value, -1.0) == 0)
    {
      return false; // no requested counter value found
    }

    if (!Double.isNaN(value))
    {
      double thresholdValue = policyCondition.getThresholdValue();
      ThresholdType thresholdType = policyCondition.getThresholdType();
      return thresholdType.check(value, thresholdValue);
    }
    return true;
  }

  /**
   * Checks stopEvaluation, timeWindow, inputType, name, conditions, selections, email addresses,
   * evaluation type and severity. Only policySelections is compared null-tolerantly, so name,
   * policyConditions and emailAddresses must be non-null on this object.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    Policy policy = (Policy) o;

    if (stopEvaluation != policy.stopEvaluation)
    {
      return false;
    }
    if (timeWindow != policy.timeWindow)
    {
      return false;
    }
    if (inputType != policy.inputType)
    {
      return false;
    }
    if (!name.equals(policy.name))
    {
      return false;
    }
    if (!policyConditions.equals(policy.policyConditions))
    {
      return false;
    }
    if (policySelections != null ? !policySelections.equals(policy.policySelections) : policy.policySelections != null)
    {
      return false;
    }
    if (!emailAddresses.equals(policy.emailAddresses))
    {
      return false;
    }
    if (conditionEvaluationType != policy.conditionEvaluationType)
    {
      return false;
    }
    return severity == policy.severity;

  }

  /**
   * Combines the same fields that equals compares, with the multiplier 31, so equal policies hash
   * alike. Besides name, policyConditions and emailAddresses, it also dereferences inputType,
   * severity and conditionEvaluationType, which must therefore be non-null.
   */
  @Override
  public int hashCode()
  {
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

  /**
   * Leaves out the id and the email addresses.
   */
  @Override
  public String toString()
  {
    return "Policy{"
        + "name='" + name + '\''
        + ", inputType=" + inputType
        + ", severity=" + severity
        + ", policyConditions=" + policyConditions
        + ", policySelections=" + policySelections
        + ", evaluationOrder=" + evaluationOrder
        + ", stopEvaluation=" + stopEvaluation
        + ", timeWindow=" + timeWindow
        + ", owner='" + owner + '\''
        + ", lastModifiedTime=" + lastModifiedTime
        + ", conditionEvaluationType=" + conditionEvaluationType
        + '}';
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

  public void setEvaluationOrder(int evaluationOrder)
  {
    this.evaluationOrder = evaluationOrder;
  }

  public void setLastModifiedTime(long lastModifiedTime)
  {
    this.lastModifiedTime = lastModifiedTime;
  }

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
   * Collectors.toMap throws IllegalStateException on a duplicate key. Two conditions whose
   * converted ids match, or two selections whose converted types match, therefore fail the whole
   * conversion. getPolicyConditions, getPolicySelections and getInputType must be non-null.
   */
  public static com.soltevo.oci.violation.Policy convertToCommonPojo(Policy composePolicy)
  {
    // Convert PolicyCondition
    Map<Long, com.soltevo.oci.violation.PolicyCondition> convertedPolicyConditions = composePolicy.getPolicyConditions()
        .stream()
        .map(PolicyCondition::convertToCommonPojo)
        .collect(Collectors.toMap(com.soltevo.oci.violation.PolicyCondition::getId,
            Function.identity()));

    // Convert PolicySelection
    Map<PolicySelectionType, com.soltevo.oci.violation.PolicySelection> convertedPolicySelections = composePolicy.getPolicySelections()
        .stream()
        .map(PolicySelection::convertToCommonPojo)
        .collect(Collectors.toMap(com.soltevo.oci.violation.PolicySelection::getType,
            Function.identity()));
    // The input type is passed as its object type, and the email addresses are not passed at all.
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
