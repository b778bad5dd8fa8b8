/*
 * Adapts the shared dynamic violation type to the framework's Violation contract and adds a check
 * for whether a stored violation still matches a newly computed one.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.data;

/**
 * A dynamic violation (one with its own start and end time, not kept as a history object) seen
 * through the framework's violation model.
 */
public abstract class DynamicViolation
        extends com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.DynamicViolation
        implements Violation {

    private static final long serialVersionUID = 1L;

    /**
     * Determines whether this violation needs to be updated, by comparing its policy id and
     * severity with the given violation.
     * @return true if updating is not needed
     */
    public boolean doesntNeedUpdate(DynamicViolation other) {
        // Only the policy id and the severity are compared, so two violations that differ in any
        // other field still need no update.
        return getPolicyId().equals(other.getPolicyId()) && getViolationSeverity() == other.getViolationSeverity();
    }
}
