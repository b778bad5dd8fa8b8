/*
 * Holds one configuration policy violation as a persisted entity and reports its details through
 * the Violation interface. Plain setters fill the policy and description fields. Its start and end
 * times come from the inherited history record, not from fields of its own. The two reference
 * methods pack the row id and the policy link into value objects. equals, hashCode and toString
 * each start from the superclass result and then add this class's six fields.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The logical representation of a Configuration Policy Violation.
 *
 */
@Entity
public class ConfigurationViolation extends HistoryObject implements Violation {
	private static final long serialVersionUID = 1L;
	
	private String violationType;
	/**
	 * Stored as the constant's name, so renaming a ViolationSeverity constant changes what
	 * existing rows must hold, while reordering the constants does not.
	 */
	@Enumerated(EnumType.STRING)
	private ViolationSeverity violationSeverity;
	private String policyLevel;
	private Long policyId;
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
	 * The start time is the inherited create time, so it is fixed when the history record is made
	 * and this class has no setter for it; the end time likewise comes from the inherited
	 * getEndTime.
	 */
	@Override
	public long getViolationStartTime() {
		return getCreateTime();
	}
	@Override
	public long getViolationEndTime() {
		return getEndTime();
	}
	/**
	 * Passes the runtime class, so a subclass instance reports its own class, together with the
	 * inherited id and the violation type.
	 */
	@Override
	public ViolationReference getViolationReference() {
		return new ViolationReference(getId(), this.violationType, this.getClass());
	}
	/**
	 * The violation type fills the slot that Policy.getPolicyReference fills with the policy type;
	 * a null policyId is passed on as null.
	 */
	@Override
	public PolicyReference getPolicyReference() {
		return new PolicyReference(this.getPolicyId(), this.getViolationType(), this.getPolicyLevel());
	}
	
	/**
	 * Parent state must match first through super.equals. Then each field is compared null-safely,
	 * with two nulls counting as equal, and severity is compared by identity because it is an
	 * enum.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ConfigurationViolation)) return false;
		if (!super.equals(o)) return false;
		
		ConfigurationViolation that = (ConfigurationViolation) o;
		
		return (elementDescription != null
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
	 * Folds the same six fields that equals compares onto the parent hash with the usual
	 * multiplier 31; a null field adds 0.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (violationType != null ? violationType.hashCode() : 0);
		result = 31 * result + (violationSeverity != null ? violationSeverity.hashCode() : 0);
		result = 31 * result + (policyLevel != null ? policyLevel.hashCode() : 0);
		result = 31 * result + (policyId != null ? policyId.hashCode() : 0);
		result = 31 * result + (elementDescription != null ? elementDescription.hashCode() : 0);
		result = 31 * result + (violationDescription != null ? violationDescription.hashCode() : 0);
		return result;
	}


	/**
	 * Returns false for any class and id, so this violation never reports itself as the target of
	 * a data object.
	 */
	@Override
	public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
		return false;
	}
	
	/**
	 * The parent text comes first, then the fields in braces, with strings quoted; null fields
	 * print as null.
	 */
	@Override
	public String toString() {
		return super.toString() + ", ConfigurationViolation{" +
				"violationType='" + violationType + '\'' +
				", violationSeverity=" + violationSeverity +
				", policyLevel='" + policyLevel + '\'' +
				", policyId=" + policyId +
				", elementDescription='" + elementDescription + '\'' +
				", violationDescription='" + violationDescription + '\'' +
				'}';
	}
}
