/*
 * Violation record built on DataObject rather than HistoryObject, so it keeps its own start and
 * end times as long fields with setters. It also holds the same policy and element details as
 * ConfigurationViolation, and its violation start and end times read the two time fields directly.
 * Each call to the reference getters builds a new reference from the id, type and policy fields.
 * equals, hashCode and toString cover all eight own fields on top of the parent's.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

public class DynamicViolation extends DataObject implements Violation {
    private static final long serialVersionUID = 1L;
    private String violationType;
    private ViolationSeverity violationSeverity;
    private String policyLevel;
    private Long policyId;
    /**
     * Zero until setStartTime is called, and the same holds for endTime. The class does no unit
     * conversion, so the times keep whatever units the caller stores.
     */
    private long startTime;
    private long endTime;
    private String elementDescription;
    private String violationDescription;

    @Override
    public String getViolationType() {
        return violationType;
    }

    public void setViolationType(String violationType) {
        this.violationType = violationType;
    }

    @Override
    public ViolationSeverity getViolationSeverity() {
        return violationSeverity;
    }

    public void setViolationSeverity(ViolationSeverity violationSeverity) {
        this.violationSeverity = violationSeverity;
    }

    @Override
    public String getPolicyLevel() {
        return policyLevel;
    }

    public void setPolicyLevel(String policyLevel) {
        this.policyLevel = policyLevel;
    }

    @Override
    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    /**
     * Returns the same value as getViolationStartTime, since both read startTime; getEndTime and
     * getViolationEndTime both read endTime in the same way.
     */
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

    @Override
    public String getElementDescription() {
        return elementDescription;
    }

    public void setElementDescription(String elementDescription) {
        this.elementDescription = elementDescription;
    }

    @Override
    public String getViolationDescription() {
        return violationDescription;
    }

    public void setViolationDescription(String violationDescription) {
        this.violationDescription = violationDescription;
    }

    @Override
    public long getViolationStartTime() {
        return startTime;
    }

    @Override
    public long getViolationEndTime() {
        return endTime;
    }


    @Override
    public ViolationReference getViolationReference() {
        // Builds a new reference on every call from the DataObject id, the violation type and the
        // runtime class.
        return new ViolationReference(getId(), violationType, getClass());
    }

    @Override
    public PolicyReference getPolicyReference() {
        // Uses violationType as the policy type, and a null policyId passes straight into the
        // reference.
        return new PolicyReference(getPolicyId(), getViolationType(), getPolicyLevel());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DynamicViolation)) return false;
        if (!super.equals(o)) return false;

        DynamicViolation that = (DynamicViolation) o;

        // After the parent check, the two long time fields are compared before any string field.
        // Each nullable field matches when both values are null or equal, and severity is compared
        // with ==.
        if (endTime != that.endTime) return false;
        if (startTime != that.startTime) return false;
        return (elementDescription != null ? elementDescription.equals(that.elementDescription)
                        : that.elementDescription == null)
                && (policyId != null ? policyId.equals(that.policyId) : that.policyId == null)
                && (policyLevel != null ? policyLevel.equals(that.policyLevel) : that.policyLevel == null)
                && (violationDescription != null ? violationDescription.equals(that.violationDescription)
                        : that.violationDescription == null)
                && violationSeverity == that.violationSeverity
                && (violationType != null ? violationType.equals(that.violationType) : that.violationType == null);

    }

    @Override
    public int hashCode() {
        // Starts from the parent's hash and folds in the eight fields in declaration order with
        // 31, counting nulls as 0.
        int result = super.hashCode();
        result = 31 * result + (violationType != null ? violationType.hashCode() : 0);
        result = 31 * result + (violationSeverity != null ? violationSeverity.hashCode() : 0);
        result = 31 * result + (policyLevel != null ? policyLevel.hashCode() : 0);
        result = 31 * result + (policyId != null ? policyId.hashCode() : 0);
        // Folds each long into an int by XOR-ing its high and low 32 bits, as Long.hashCode does.
        // Example: 4294967297 (2^32+1) shifted right by 32 is 1, the XOR gives 2^32, and the int
        // cast turns that into 0.
        result = 31 * result + (int)(startTime ^ (startTime >>> 32));
        result = 31 * result + (int)(endTime ^ (endTime >>> 32));
        result = 31 * result + (elementDescription != null ? elementDescription.hashCode() : 0);
        result = 31 * result + (violationDescription != null ? violationDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Puts the parent's text first, then all eight own fields in braces, including the raw
        // start and end times.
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

    @Override
    public boolean isViolationTarget(Class<? extends DataObject> dataObjectClass, Long dataObjectId) {
        // Returns false for any class and id, so this violation never reports any data object as
        // its target.
        return false;
    }
}
