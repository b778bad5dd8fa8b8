/*
 * Holds one dynamic policy violation as a persisted entity, exposed through the Violation
 * interface. Unlike the history-based violation, it keeps its own start and end times.
 * setStartTime and setEndTime fill them, and they are returned both by those getters and by the
 * interface's violation time methods. The reference methods wrap the id and the policy link in
 * value objects. equals, hashCode and toString extend the superclass versions with all eight
 * fields.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The logical representation of a Dynamic Policy Violation.
 *
 */
@Entity
public class DynamicViolation extends DataObject implements Violation {
	private static final long serialVersionUID = 1L;
	
	private String violationType;
	/**
	 * Persisted as the constant's name, so renaming a constant affects stored rows but reordering
	 * the constants does not.
	 */
	@Enumerated(EnumType.STRING)
	private ViolationSeverity violationSeverity;
	private String policyLevel;
	private Long policyId;
	/**
	 * A primitive, so an unset time reads as 0 rather than null.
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
	 * Returns the same value as getStartTime, since both read the one field; getViolationEndTime
	 * and getEndTime share endTime the same way.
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
	 * The runtime class goes in, so a subclass reports its own class along with the inherited id
	 * and the violation type.
	 */
	@Override
	public ViolationReference getViolationReference() {
		return new ViolationReference(getId(), this.violationType, this.getClass());
	}
	/**
	 * The violation type is passed where Policy.getPolicyReference passes the policy type, and a
	 * null policyId is passed as null.
	 */
	@Override
	public PolicyReference getPolicyReference() {
		return new PolicyReference(this.getPolicyId(), this.getViolationType(), this.getPolicyLevel());
	}
	
	/**
	 * super.equals must pass first. The primitive times are compared with ==, the strings and the
	 * policy id null-safely with two nulls counting as equal, and severity by identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DynamicViolation)) return false;
		if (!super.equals(o)) return false;
		
		DynamicViolation that = (DynamicViolation) o;
		
		return endTime == that.endTime
				&& startTime == that.startTime
				&& (elementDescription != null
				? elementDescription.equals(that.elementDescription)
				: that.elementDescription == null)
				&& (policyId != null
				? policyId.equals(that.policyId)
				: that.policyId == null)
				&& (policyLevel != null
				? policyLevel.equals(that.policyLevel)
				: that.policyLevel == null)
				&& (violationDescription != null
				? violationDescription.equals(that.violationDescription)
				: that.violationDescription == null)
				&& violationSeverity == that.violationSeverity
				&& (violationType != null
				? violationType.equals(that.violationType)
				: that.violationType == null);
		
	}
	
	/**
	 * Mixes all eight fields into the parent hash with multiplier 31. Each long time is folded by
	 * XOR of its high and low halves: 4294967297 gives 4294967297 ^ 1 = 4294967296, which casts to
	 * the int 0. A null field adds 0.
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
	 * Always returns false whatever arguments are given, so no data object is ever reported as
	 * this violation's target.
	 */
	@Override
	public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
		return false;
	}
	
	/**
	 * The parent text comes first, then the fields in braces, with strings quoted and the times
	 * shown as raw long values.
	 */
	@Override
	public String toString() {
		return super.toString() + ", DynamicViolation{" +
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
