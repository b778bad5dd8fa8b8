/*
 * Static access point for the current AuServiceApi implementation; init, get and clear all
 * delegate to one shared ApiRef, and the private constructor blocks instantiation.
 */
package com.soltevo.ci.sharedclients.au.v1;

import com.soltevo.ci.sharedlibs.runtime.ApiRef;

public class AuServiceApiSupplier {
    private static final ApiRef<AuServiceApi> SERVICE_API_REF = new ApiRef<>(AuServiceApi.class);

    private AuServiceApiSupplier() {
    }

    public static void init(Class<? extends AuServiceApi> concreteClass) {
        SERVICE_API_REF.init(concreteClass);
    }

    public static AuServiceApi get() {
        return SERVICE_API_REF.get();
    }

    public static void clear() {
        SERVICE_API_REF.clear();
    }
}
