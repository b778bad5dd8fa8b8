/*
 * A settable, in-memory implementation of Violation: callers fill its fields through the setters,
 * and the Violation methods read those same fields back, with startTime and endTime serving as the
 * violation start and end times. It derives a ViolationReference from its id, type and runtime
 * class, and a PolicyReference from its policy id, level and violation type. Equality and hashing
 * cover every field together with the superclass state, so two instances match only when all
 * values agree.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

public class TransientViolation extends DataObject implements Violation {

    // Attributes

	private static final long serialVersionUID = 1L;
	/**
	 * Also serves as the policy type in getPolicyReference and as the type carried by
	 * getViolationReference.
	 */
	private String violationType;
    private ViolationSeverity violationSeverity;
    private String policyLevel;
    /**
     * Boxed, so it stays null until set, and getPolicyReference then passes a null id.
     */
    private Long policyId;
    /**
     * Plain long values default to 0 until set; nothing keeps endTime at or after startTime.
     */
    private long startTime;
    private long endTime;
    private String elementDescription;
    private String violationDescription;

    // Construction
    public TransientViolation() {
    }

    // Accessors

    public String getViolationType() {
        return violationType;
    }

    public void setViolationType(String violationType) {
        this.violationType = violationType;
    }

    public ViolationSeverity getViolationSeverity() {
        return violationSeverity;
    }

    public void setViolationSeverity(ViolationSeverity violationSeverity) {
        this.violationSeverity = violationSeverity;
    }

    public String getPolicyLevel() {
        return policyLevel;
    }

    public void setPolicyLevel(String policyLevel) {
        this.policyLevel = policyLevel;
    }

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

    public String getElementDescription() {
        return elementDescription;
    }

    public void setElementDescription(String elementDescription) {
        this.elementDescription = elementDescription;
    }

    public String getViolationDescription() {
        return violationDescription;
    }

    public void setViolationDescription(String violationDescription) {
        this.violationDescription = violationDescription;
    }

    // Violation APIs
    
    public long getViolationStartTime() {
    	return startTime;
    }
    
    public long getViolationEndTime() {
    	return endTime;
    }
    
    public ViolationReference getViolationReference() {
    	// getClass() gives the runtime class, so a subclass instance yields a reference to its own
    	// class; the id comes from the superclass getId.
    	return new ViolationReference(getId(), violationType, getClass());
    }
    
    public PolicyReference getPolicyReference() {
    	// The violation type is reused as the policy type, so a violation of type T yields a
    	// PolicyReference whose getPolicyType returns T.
    	return new PolicyReference(getPolicyId(), getViolationType(), getPolicyLevel());
    }
    
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
    	// Returns false for every class and id, so no data object counts as a target of this
    	// violation.
    	return false;
    }

    // Object APIs

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TransientViolation))
            return false;
        // The superclass comparison runs before the field checks, so instances whose superclass
        // state differs are unequal even when every field here matches.
        if (!super.equals(o))
            return false;

        TransientViolation dataObject = (TransientViolation) o;

        if (this.endTime != dataObject.endTime)
            return false;
        if (this.startTime != dataObject.startTime)
            return false;
        if (elementDescription != null ? !elementDescription
                .equals(dataObject.elementDescription)
                : dataObject.elementDescription != null)
            return false;
        if (policyId != null ? !policyId.equals(dataObject.policyId)
                : dataObject.policyId != null)
            return false;
        if (policyLevel != null ? !policyLevel.equals(dataObject.policyLevel)
                : dataObject.policyLevel != null)
            return false;
        if (violationDescription != null ? !violationDescription
                .equals(dataObject.violationDescription)
                : dataObject.violationDescription != null)
            return false;
        // Compared by identity rather than equals, so two nulls match.
        if (violationSeverity != dataObject.violationSeverity)
            return false;
        if (violationType != null ? !violationType
                .equals(dataObject.violationType)
                : dataObject.violationType != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (violationType != null ? violationType.hashCode() : 0);
        result = 31 * result + (violationSeverity != null ? violationSeverity.hashCode() : 0);
        result = 31 * result + (policyLevel != null ? policyLevel.hashCode() : 0);
        result = 31 * result + (policyId != null ? policyId.hashCode() : 0);
        // Folds the 64-bit value into an int by XOR of its halves: startTime 0x100000002 gives
        // 0x100000002 ^ 0x1 = 0x100000003, which truncates to 3.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (elementDescription != null ? elementDescription.hashCode() : 0);
        result = 31 * result + (violationDescription != null ? violationDescription.hashCode() : 0);
        return result;
    }

    public String toString() {
        // Prefixes the superclass toString and quotes the string fields; null fields print as
        // null.
        return super.toString() + ", " + "TransientViolation{" +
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
