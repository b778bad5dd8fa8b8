/*
 * Static holder for the current MonolithApi implementation; init, get and clear delegate to one
 * shared ApiRef, and the private constructor prevents instances.
 */
package com.soltevo.ci.sharedclients.monolith;

import com.soltevo.ci.sharedlibs.runtime.ApiRef;

public class MonolithApiSupplier {
    private static final ApiRef<MonolithApi> SERVICE_API_REF = new ApiRef<>(MonolithApi.class);

    private MonolithApiSupplier() {
    }

    public static void init(Class<? extends MonolithApi> concreteClass) {
        SERVICE_API_REF.init(concreteClass);
    }

    public static MonolithApi get() {
        return SERVICE_API_REF.get();
    }

    public static void clear() {
        SERVICE_API_REF.clear();
    }
}
