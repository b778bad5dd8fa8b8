/*
 * Base key of policies. Equality and hashing use only the policy type, the policy level and the
 * exact runtime class.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.policy.data;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

/**
 * Identifies a policy by its type and level.
 */
public abstract class PolicyKey<T extends PolicyBase> extends Key<T> {

    private static final long serialVersionUID = 1L;

    private final String policyType;
    private final String policyLevel;

    protected PolicyKey(Class<T> policyClass, String policyType, String policyLevel) {
        // The policy class goes to Key, but equals and hashCode here do not read it, so it takes
        // no part in matching.
        super(policyClass);
        this.policyType = policyType;
        this.policyLevel = policyLevel;
    }

    public String getPolicyType() {
        return policyType;
    }

    public String getPolicyLevel() {
        return policyLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means keys of two different subclasses are never equal, even
        // with the same type and level; this also lets subclasses cast safely after super.equals
        // returns true.
        if (o == null || getClass() != o.getClass()) return false;
        PolicyKey<?> that = (PolicyKey<?>) o;
        return java.util.Objects.equals(policyType, that.policyType) && java.util.Objects.equals(policyLevel, that.policyLevel);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys hash alike; null fields
        // are allowed.
        return java.util.Objects.hash(policyType, policyLevel);
    }
}
