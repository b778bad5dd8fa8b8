/*
 * Holds one alert raised by an alert policy as a persisted entity behind the Violation interface.
 * It stores its own start and end times, which setStartTime and setEndTime fill. Both the plain
 * getters and the interface's violation time methods return those times. Two methods pack the id
 * and the policy link into reference objects. equals, hashCode and toString extend the superclass
 * results with all eight fields.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The logical representation of a alert generated from an alert policy.
 *
 */
@Entity
public class TransientViolation extends DataObject implements Violation {
	private static final long serialVersionUID = 1L;
	
	private String violationType;
	/**
	 * Kept as the constant's name in storage, so renaming constants matters for saved rows and
	 * reordering them does not.
	 */
	@Enumerated(EnumType.STRING)
	private ViolationSeverity violationSeverity;
	private String policyLevel;
	private Long policyId;
	/**
	 * Both times are primitive longs, so they read 0 until set.
	 */
	private long startTime;
	private long endTime;
	private String elementDescription;
	private String violationDescription;
	
	
	/* (non-Javadoc)
	 * @see com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation#getViolationType()
	 */
	@Override
	public String getViolationType() {
		return violationType;
	}
	public void setViolationType(String violationType) {
		this.violationType = violationType;
	}
	
	/* (non-Javadoc)
	 * @see com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation#getViolationSeverity()
	 */
	@Override
	public ViolationSeverity getViolationSeverity() {
		return violationSeverity;
	}
	public void setViolationSeverity(ViolationSeverity violationSeverity) {
		this.violationSeverity = violationSeverity;
	}
	
	/* (non-Javadoc)
	 * @see com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation#getPolicyLevel()
	 */
	@Override
	public String getPolicyLevel() {
		return policyLevel;
	}
	public void setPolicyLevel(String policyLevel) {
		this.policyLevel = policyLevel;
	}
	
	/* (non-Javadoc)
	 * @see com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation#getPolicyId()
	 */
	@Override
	public Long getPolicyId() {
		return policyId;
	}
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}
	
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/* (non-Javadoc)
	 * @see com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation#getElementDescription()
	 */
	@Override
	public String getElementDescription() {
		return elementDescription;
	}
	public void setElementDescription(String elementDescription) {
		this.elementDescription = elementDescription;
	}
	
	/* (non-Javadoc)
	 * @see com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation#getViolationDescription()
	 */
	@Override
	public String getViolationDescription() {
		return violationDescription;
	}
	public void setViolationDescription(String violationDescription) {
		this.violationDescription = violationDescription;
	}
	/**
	 * Reads the same field as getStartTime, so either getter sees the same value;
	 * getViolationEndTime and getEndTime likewise share endTime.
	 */
	@Override
	public long getViolationStartTime() {
		return startTime;
	}
	@Override
	public long getViolationEndTime() {
		return endTime;
	}
	/**
	 * The runtime class is passed, so a subclass reports its own class together with the inherited
	 * id and the violation type.
	 */
	@Override
	public ViolationReference getViolationReference() {
		return new ViolationReference(getId(), this.violationType, this.getClass());
	}
	/**
	 * Passes the violation type where Policy.getPolicyReference passes the policy type, and passes
	 * a null policyId as null.
	 */
	@Override
	public PolicyReference getPolicyReference() {
		return new PolicyReference(this.getPolicyId(), this.getViolationType(), this.getPolicyLevel());
	}
	
	/**
	 * Superclass state has to match first. Then the times compare with ==, the severity enum by
	 * identity, and the other fields null-safely, with two nulls counting as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TransientViolation)) return false;
		if (!super.equals(o)) return false;
		
		TransientViolation alert = (TransientViolation) o;
		
		return endTime == alert.endTime
				&& startTime == alert.startTime
				&& (elementDescription != null
				? elementDescription.equals(alert.elementDescription)
				: alert.elementDescription == null)
				&& (policyId != null
				? policyId.equals(alert.policyId)
				: alert.policyId == null)
				&& (policyLevel != null
				? policyLevel.equals(alert.policyLevel)
				: alert.policyLevel == null)
				&& (violationDescription != null
				? violationDescription.equals(alert.violationDescription)
				: alert.violationDescription == null)
				&& violationSeverity == alert.violationSeverity
				&& (violationType != null
				? violationType.equals(alert.violationType)
				: alert.violationType == null);
		
	}
	
	/**
	 * Every field that equals checks is mixed in with multiplier 31 over the parent hash. A long
	 * is folded by XOR of its two halves, so a startTime of 5 adds 5 ^ 0 = 5, and a null field
	 * adds 0.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (violationType != null ? violationType.hashCode() : 0);
		result = 31 * result + (violationSeverity != null ? violationSeverity.hashCode() : 0);
		result = 31 * result + (policyLevel != null ? policyLevel.hashCode() : 0);
		result = 31 * result + (policyId != null ? policyId.hashCode() : 0);
		result = 31 * result + (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		result = 31 * result + (elementDescription != null ? elementDescription.hashCode() : 0);
		result = 31 * result + (violationDescription != null ? violationDescription.hashCode() : 0);
		return result;
	}


	/**
	 * Returns false for every class and id, so no data object is ever reported as the target of
	 * this alert.
	 */
	@Override
	public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
		return false;
	}
	
	/**
	 * The superclass text comes first, then the fields in braces, with strings quoted and null
	 * fields shown as null.
	 */
	@Override
	public String toString() {
		return super.toString() + ", TransientViolation{" +
				"violationType='" + violationType + '\'' +
				", violationSeverity=" + violationSeverity +
				", policyLevel='" + policyLevel + '\'' +
				", policyId=" + policyId +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", elementDescription='" + elementDescription + '\'' +
				", violationDescription='" + violationDescription + '\'' +
				'}';
	}
}
