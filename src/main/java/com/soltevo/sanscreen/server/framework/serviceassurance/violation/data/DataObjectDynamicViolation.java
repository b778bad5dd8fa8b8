/*
 * Adds a mutable element id to a dynamic violation and makes it part of equality and hashing.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.data;

/**
 * A dynamic violation on one data object, given by its id.
 */
public abstract class DataObjectDynamicViolation extends DynamicViolation {

    private static final long serialVersionUID = 1L;

    private Long elementId;

    public Long getElementId() {
        return elementId;
    }

    public void setElementId(Long elementId) {
        // equals and hashCode read this field, so setting it on an object already in a hash set or
        // map leaves it under its old hash.
        this.elementId = elementId;
    }

    @Override
    public boolean equals(Object o) {
        // Compared only after super.equals agrees; a null id is equal only to another null.
        return super.equals(o) && java.util.Objects.equals(elementId, ((DataObjectDynamicViolation) o).elementId);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (elementId != null ? elementId.hashCode() : 0);
    }
}
