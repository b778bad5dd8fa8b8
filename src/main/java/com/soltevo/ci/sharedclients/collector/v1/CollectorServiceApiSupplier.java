/*
 * Static holder for the CollectorServiceApi implementation that FeatureFlagCache loads through;
 * init, get and clear delegate to one shared ApiRef, and the class cannot be instantiated.
 */
package com.soltevo.ci.sharedclients.collector.v1;

import com.soltevo.ci.sharedlibs.runtime.ApiRef;

public class CollectorServiceApiSupplier {
    private static final ApiRef<CollectorServiceApi> SERVICE_API_REF = new ApiRef<>(CollectorServiceApi.class);

    private CollectorServiceApiSupplier() {
    }

    public static void init(Class<? extends CollectorServiceApi> concreteClass) {
        SERVICE_API_REF.init(concreteClass);
    }

    public static CollectorServiceApi get() {
        return SERVICE_API_REF.get();
    }

    public static void clear() {
        SERVICE_API_REF.clear();
    }
}
