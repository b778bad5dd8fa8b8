/*
 * Pairs a policy type name with a ViolationSeverity. Both values can be changed through setters,
 * and equals and hashCode use both. A pair changed after going into a hash-based collection is
 * filed under its old hash.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.policy.data;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;

@SuppressWarnings("unused")
public class PolicyTypeToViolationSeverity {
    private String policyType;
    private ViolationSeverity violationSeverity;

    public PolicyTypeToViolationSeverity(String policyType, ViolationSeverity violationSeverity) {
        this.policyType = policyType;
        this.violationSeverity = violationSeverity;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public ViolationSeverity getViolationSeverity() {
        return violationSeverity;
    }

    public void setViolationSeverity(ViolationSeverity violationSeverity) {
        this.violationSeverity = violationSeverity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means an instance of any subclass never equals an instance of this
        // exact class.
        if (o == null || getClass() != o.getClass()) return false;

        PolicyTypeToViolationSeverity that = (PolicyTypeToViolationSeverity) o;

        // Severity is compared by reference with !=, not equals. The policy type uses a null-safe
        // equals in which two nulls match.
        if (violationSeverity != that.violationSeverity) return false;
        return !(policyType != null ? !policyType.equals(that.policyType) : that.policyType != null);

    }

    @Override
    public int hashCode() {
        // A null field contributes 0, and the two fields combine with multiplier 31, matching what
        // equals compares.
        int result = policyType != null ? policyType.hashCode() : 0;
        result = 31 * result + (violationSeverity != null ? violationSeverity.hashCode() : 0);
        return result;
    }
}
