/*
 * Extends the policy key's type-and-level identity with the id of the target object, so two keys
 * match only when all three agree.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.policy.data;

/**
 * Identifies a policy set on one data object: its type, level and the id of the object.
 */
public abstract class DataObjectPolicyKey<T extends DataObjectPolicy> extends PolicyKey<T> {

    private static final long serialVersionUID = 1L;

    private final Long targetId;

    protected DataObjectPolicyKey(Class<T> policyClass, String policyType, String policyLevel, Long targetId) {
        super(policyClass, policyType, policyLevel);
        this.targetId = targetId;
    }

    public Long getTargetId() {
        return targetId;
    }

    @Override
    public boolean equals(Object o) {
        // PolicyKey.equals has already required the same runtime class, so the cast cannot fail; a
        // null targetId matches only another null.
        return super.equals(o) && java.util.Objects.equals(targetId, ((DataObjectPolicyKey<?>) o).targetId);
    }

    @Override
    public int hashCode() {
        // Mixes the target id into the parent's hash, so keys that are equal under equals also
        // hash alike.
        return 31 * super.hashCode() + (targetId != null ? targetId.hashCode() : 0);
    }
}
