/*
 * Static wrapper over one ApiRef, like IngestServiceApiSupplier. init must come before the first
 * get, which otherwise fails with IllegalStateException. A second init with a different class also
 * fails until clear is called.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import com.soltevo.ci.sharedlibs.runtime.ApiRef;

/**
 * Holds the OdataProcessorApi implementation for the process.
 */
public class OdataProcessorApiSupplier {
    private static final ApiRef<OdataProcessorApi> PROCESSOR_API_REF = new ApiRef<>(OdataProcessorApi.class);

    private OdataProcessorApiSupplier() {
    }

    public static void init(Class<? extends OdataProcessorApi> concreteClass) {
        PROCESSOR_API_REF.init(concreteClass);
    }

    public static OdataProcessorApi get() {
        return PROCESSOR_API_REF.get();
    }

    public static void clear() {
        PROCESSOR_API_REF.clear();
    }
}
