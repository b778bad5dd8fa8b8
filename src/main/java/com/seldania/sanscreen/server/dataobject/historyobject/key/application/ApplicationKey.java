/*
 * Value key that identifies an Application by its name alone. equals, hashCode and toString use
 * only the name.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key.application;

import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.util.Objects;

/**
 * Identifies an application by its name.
 */
public class ApplicationKey extends Key<Application> {
    private static final long serialVersionUID = 1L;
    private final String name;

    public ApplicationKey(String name) {
        super(Application.class);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApplicationKey)) return false;
        ApplicationKey that = (ApplicationKey) o;
        // Exact, case-sensitive match. For example, "Billing" and "billing" are different
        // applications.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Objects.hash of the single name, consistent with equals.
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return "ApplicationKey{" + "name=" + name + '}';
    }
}
