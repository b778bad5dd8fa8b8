/*
 * Key of configuration violations on one element. It matches when the parent key matches, the
 * runtime classes are the same and the element ids are equal.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.data;

/**
 * Identifies a configuration violation by its type and the id of its element.
 */
public abstract class DataObjectConfigurationViolationKey<T extends DataObjectConfigurationViolation> extends ConfigurationViolationKey<T> {

    private static final long serialVersionUID = 1L;

    private final Long elementId;

    protected DataObjectConfigurationViolationKey(Class<T> violationClass, String violationType, Long elementId) {
        super(violationClass, violationType);
        this.elementId = elementId;
    }

    public Long getElementId() {
        return elementId;
    }

    @Override
    public boolean equals(Object o) {
        // getClass() is compared before the cast, so a key of another subclass gives false rather
        // than a ClassCastException.
        return super.equals(o) && getClass() == o.getClass()
                && java.util.Objects.equals(elementId, ((DataObjectConfigurationViolationKey<?>) o).elementId);
    }

    @Override
    public int hashCode() {
        // Only the element id is added to the parent's hash; the class check in equals stays out
        // of the hash, which is allowed because unequal keys may share a hash.
        return 31 * super.hashCode() + (elementId != null ? elementId.hashCode() : 0);
    }
}
