/*
 * JPA entity for one threshold condition of a policy: the counter it reads, a threshold type
 * stored by enum name, the threshold value, an evaluation order and the owning policy's id.
 * Policy.evaluate reads the counter, type and value through checkByCondition, and its ALL mode
 * collects only conditions whose evalOrder is 0. equals and hashCode leave out the object's own
 * id.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
public final class PolicyCondition extends DataObject
{
  private static final long serialVersionUID = -290028299097037145L;

  private Long policyId;
  private String counterName;
  /**
   * EnumType.STRING stores the constant's name, so renaming a ThresholdType constant no longer
   * matches rows already stored.
   */
  @Enumerated(EnumType.STRING)
  private ThresholdType thresholdType;
  private double thresholdValue;
  private int evalOrder;


  // used by JPA
  public PolicyCondition()
  {
  }

  /**
   * thresholdValue and evalOrder are unboxed into primitives, so passing null for either throws
   * NullPointerException.
   */
  public PolicyCondition(Long objId, Long policyId, String counterName, ThresholdType thresholdType, Double thresholdValue, Integer evalOrder)
  {
    super(objId);
    this.policyId = policyId;
    this.counterName = counterName;
    this.thresholdType = thresholdType;
    this.thresholdValue = thresholdValue;
    this.evalOrder = evalOrder;
  }

  /**
   * Uses -1 for both the object id and the policy id.
   */
  public PolicyCondition(String counterName, ThresholdType thresholdType, Double thresholdValue, Integer evalOrder)
  {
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
   * Unboxes too, so null throws NullPointerException.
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

  /**
   * Double.compare makes NaN equal to NaN and tells 0.0 from -0.0. The instanceof test acts like a
   * class check because the class is final.
   */
  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    if (!(other instanceof PolicyCondition))
    {
      return false;
    }
    PolicyCondition that = (PolicyCondition) other;
    return Double.compare(that.thresholdValue, thresholdValue) == 0 && evalOrder == that.evalOrder && Objects.equals(
        policyId, that.policyId) && Objects.equals(counterName, that.counterName) && thresholdType == that.thresholdType;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(policyId, counterName, thresholdType, thresholdValue, evalOrder);
  }

  public static com.soltevo.oci.violation.PolicyCondition convertToCommonPojo(PolicyCondition policyCondition)
  {
    return new com.soltevo.oci.violation.PolicyCondition(policyCondition.getId(),
        policyCondition.getPolicyId(),
        policyCondition.getCounterName(),
        policyCondition.getThresholdType(),
        policyCondition.getThresholdValue(),
        policyCondition.getEvalOrder());
  }
}
