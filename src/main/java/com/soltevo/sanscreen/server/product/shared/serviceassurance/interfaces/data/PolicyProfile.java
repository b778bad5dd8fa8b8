/*
 * Groups a policy type with its PolicyHierarchy and a two-level map from PolicyTarget to
 * PolicyTarget to Policy, all set only by the constructor. The class has no equals or hashCode
 * override, so two profiles compare by identity.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

import java.io.Serializable;
import java.util.Map;

public class PolicyProfile implements Serializable {
    private static final long serialVersionUID = -1L;
    private String policyType;
    private PolicyHierarchy policyHierarchy;
    private Map<PolicyTarget, Map<PolicyTarget, Policy>> policiesMetaData;

    public PolicyProfile(String policyType, PolicyHierarchy policyHierarchy, Map<PolicyTarget, Map<PolicyTarget, Policy>> policiesMetaData) {
        this.policyType = policyType;
        this.policyHierarchy = policyHierarchy;
        // Stores the map as passed, so any later change the caller makes to it shows through
        // getPoliciesMetaData.
        this.policiesMetaData = policiesMetaData;
    }

    public String getPolicyType() {
        return policyType;
    }

    public PolicyHierarchy getPolicyHierarchy() {
        return policyHierarchy;
    }

    public Map<PolicyTarget, Map<PolicyTarget, Policy>> getPoliciesMetaData() {
        return policiesMetaData;
    }
}
