/*
 * Holds the fields shared by every configuration violation on top of HistoryObject and exposes
 * them through the Violation interface. Start and end times are not stored here. They are read
 * from the inherited create and end times. Equality and hashing combine the superclass result with
 * the six fields declared here. doesntNeedUpdate looks only at policy id and severity, so two
 * violations can differ in equals yet still need no update.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;

/**
 * Abstract, so concrete violation kinds extend it with their own details while keeping these
 * common fields and the history behaviour of HistoryObject.
 */
public abstract class ConfigurationViolation extends HistoryObject implements Violation {
    private String violationType;
    private ViolationSeverity violationSeverity;
    private String policyLevel;
    private Long policyId;
    private String elementDescription;
    private String violationDescription;

    protected ConfigurationViolation() {
        super();
    }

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
    public long getViolationEndTime() {
        // The end time is the inherited history end time; no separate violation end field exists.
        return getEndTime();
    }

    @Override
    public long getViolationStartTime() {
        // The violation start is the inherited create time of this history object, so a new
        // history row also means a new start value.
        return getCreateTime();
    }

    /**
     * Determines whether this configuration violation needs to be updated, by comparing
     * its policy id and severity with the given violation.
     * @return true if updating termination is not needed
     */
    public boolean doesntNeedUpdate(ConfigurationViolation violationFromInventory) {
        // This object's policyId and violationSeverity must be non-null, because equals is called
        // on them; the argument's fields may be null and then simply compare unequal. Example:
        // both with policyId 5 and the same severity give true, and a change to policyId 6 gives
        // false.
        return policyId.equals(violationFromInventory.policyId) &&
                violationSeverity.equals(violationFromInventory.violationSeverity);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigurationViolation)) return false;
        // The inherited equality must hold as well, so matching violation fields alone are not
        // enough.
        if (!super.equals(o)) return false;

        ConfigurationViolation that = (ConfigurationViolation) o;

        if (elementDescription != null ? !elementDescription.equals(that.elementDescription) : that.elementDescription != null)
            return false;
        if (policyId != null ? !policyId.equals(that.policyId) : that.policyId != null)
            return false;
        if (policyLevel != null ? !policyLevel.equals(that.policyLevel) : that.policyLevel != null)
            return false;
        if (violationDescription != null ? !violationDescription.equals(that.violationDescription) : that.violationDescription != null)
            return false;
        // Severity is compared with != instead of equals, unlike the other fields.
        if (violationSeverity != that.violationSeverity)
            return false;
        if (violationType != null ? !violationType.equals(that.violationType) : that.violationType != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seeded from the superclass hash so that objects equal under equals, which also requires
        // super.equals, hash alike.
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
        // The superclass text is appended after the closing bracket, so the inherited state
        // follows the violation fields.
        return "ConfigurationViolation[id=" + getId() + ", type=" + violationType + ", severity=" + violationSeverity + ", policyLevel=" + policyLevel + ", policyId=" + policyId + ", elementDescription=" + elementDescription + ", violationDescription=" + violationDescription + "]" + super.toString();
    }
}
