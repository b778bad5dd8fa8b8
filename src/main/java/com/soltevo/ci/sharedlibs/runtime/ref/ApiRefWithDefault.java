/*
 * Unlike ApiRef it needs no init: get() works right after construction. override and reset drop
 * the cached instance, so the next get() builds a new one from the class now named.
 */
package com.soltevo.ci.sharedlibs.runtime.ref;

import com.google.common.base.Preconditions;

/**
 * Holds an API instance made lazily from a default implementation class, unless override() names
 * another class. reset() goes back to the default.
 */
public class ApiRefWithDefault<T> {
    private final Class<T> apiClass;
    private final Class<? extends T> defaultClass;
    private Class<? extends T> concreteClass;
    private T instance;

    public ApiRefWithDefault(Class<T> apiClass, Class<? extends T> defaultClass) {
        this.apiClass = apiClass;
        this.defaultClass = Preconditions.checkNotNull(defaultClass);
        this.concreteClass = defaultClass;
    }

    public synchronized T get() {
        if (instance == null) {
            try {
                // Failures are not cached: if construction throws, instance stays null and the
                // next get() tries again.
                instance = concreteClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to create " + apiClass.getName() + " from "
                        + concreteClass.getName() + ": " + e, e);
            }
        }
        return instance;
    }

    public synchronized void override(Class<? extends T> concreteClass) {
        this.concreteClass = Preconditions.checkNotNull(concreteClass);
        // Cleared even when the class is unchanged, so an override with the current class still
        // forces a new instance.
        this.instance = null;
    }

    public synchronized void reset() {
        override(defaultClass);
    }
}
