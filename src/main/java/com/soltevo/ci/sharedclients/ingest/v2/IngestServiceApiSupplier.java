/*
 * Static wrapper over one ApiRef. init registers the implementation class, get builds one instance
 * on first use and then reuses it, and clear forgets both, so that init can name another class.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import com.soltevo.ci.sharedlibs.runtime.ApiRef;

/**
 * Holds the IngestServiceApi implementation for the process.
 */
public class IngestServiceApiSupplier {
    private static final ApiRef<IngestServiceApi> SERVICE_API_REF = new ApiRef<>(IngestServiceApi.class);

    private IngestServiceApiSupplier() {
    }

    public static void init(Class<? extends IngestServiceApi> concreteClass) {
        SERVICE_API_REF.init(concreteClass);
    }

    public static IngestServiceApi get() {
        return SERVICE_API_REF.get();
    }

    public static void clear() {
        SERVICE_API_REF.clear();
    }
}
