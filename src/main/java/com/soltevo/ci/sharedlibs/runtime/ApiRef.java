/*
 * All methods are synchronized on the ref, so concurrent first calls to get() create only one
 * instance. init must come before get(), which otherwise throws IllegalStateException.
 */
package com.soltevo.ci.sharedlibs.runtime;

import com.google.common.base.Preconditions;

/**
 * Holds the implementation class registered for an API and the instance made from it. The instance
 * is created on the first get() after init, through the class's no-argument constructor, and
 * shared by every later get() until clear().
 */
public class ApiRef<T> {
    private final Class<T> apiClass;
    private Class<? extends T> concreteClass;
    private T instance;

    public ApiRef(Class<T> apiClass) {
        this.apiClass = apiClass;
    }

    public synchronized void init(Class<? extends T> concreteClass) {
        // Calling init again with the same class is allowed; a different class fails until
        // clear(). A null class is caught by the null check only after this state check has
        // passed.
        Preconditions.checkState(this.concreteClass == null || this.concreteClass == concreteClass,
                "%s already initialized with %s", apiClass.getName(), this.concreteClass);
        this.concreteClass = Preconditions.checkNotNull(concreteClass);
    }

    public synchronized T get() {
        if (instance == null) {
            Preconditions.checkState(concreteClass != null, "%s is not initialized", apiClass.getName());
            instance = newInstance(concreteClass);
        }
        return instance;
    }

    public synchronized void clear() {
        concreteClass = null;
        instance = null;
    }

    protected static <C> C newInstance(Class<C> concreteClass) {
        try {
            return concreteClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures, a missing no-argument constructor among them, come out as
            // IllegalStateException with the original exception as the cause.
            throw new IllegalStateException("Failed to create " + concreteClass.getName() + ": " + e, e);
        }
    }
}
