/*
 * Violation record built on HistoryObject that holds policy and element details set through
 * setters. Its start and end times come from the inherited create and end times. Each call to the
 * reference getters builds a new ViolationReference or PolicyReference from the id, type and
 * policy fields. equals and hashCode combine the parent's result with the six own fields, and
 * isViolationTarget reports false for every argument.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

public class ConfigurationViolation extends HistoryObject implements Violation {
    private static final long serialVersionUID = 1L;
    private String violationType;
    private ViolationSeverity violationSeverity;
    private String policyLevel;
    private Long policyId;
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
        // The start time is the inherited create time rather than a separate field, and the end
        // time below reuses the inherited end time, so neither can be set on this class on its
        // own.
        return getCreateTime();
    }

    @Override
    public long getViolationEndTime() {
        return getEndTime();
    }

    @Override
    public ViolationReference getViolationReference() {
        // Builds a new reference on every call from the inherited id, the violation type and the
        // runtime class, so a subclass instance records its own class.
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
        // The parent's equality is checked first. Each nullable field then matches when both
        // values are null or both are equal, and severity is compared by reference with ==.
        if (!(o instanceof ConfigurationViolation)) return false;
        if (!super.equals(o)) return false;

        ConfigurationViolation that = (ConfigurationViolation) o;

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
        // Starts from the parent's hash and folds in the six fields in declaration order with 31,
        // counting nulls as 0.
        int result = super.hashCode();
        result = 31 * result + (violationType != null ? violationType.hashCode() : 0);
        result = 31 * result + (violationSeverity != null ? violationSeverity.hashCode() : 0);
        result = 31 * result + (policyLevel != null ? policyLevel.hashCode() : 0);
        result = 31 * result + (policyId != null ? policyId.hashCode() : 0);
        result = 31 * result + (elementDescription != null ? elementDescription.hashCode() : 0);
        result = 31 * result + (violationDescription != null ? violationDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Puts the parent's text first, then this class's fields in braces, with string values in
        // quotes.
        return super.toString() + ", ConfigurationViolation{" +
                "violationType='" + violationType + '\'' +
                ", violationSeverity=" + violationSeverity +
                ", policyLevel='" + policyLevel + '\'' +
                ", policyId=" + policyId +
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
