/*
 * Serializable audit source identified by its name alone: equality, hash and text form all come
 * from the name, which may be null.
 */
package com.soltevo.oci.platform.common.audit.interfaces.data;

import java.io.Serializable;

/**
 * The part of the product an audit entry comes from, by name.
 */
public class AuditComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public AuditComponent() {
    }

    public AuditComponent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Because of instanceof, a subclass can equal a base instance with the same name; two null
        // names are equal.
        return o instanceof AuditComponent && java.util.Objects.equals(name, ((AuditComponent) o).name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
