/*
 * Gives static access to the AuEnvApi in use, held in one shared reference built with AuEnvDefault
 * as its default class. get reads it, while override and reset, marked for tests only, swap or
 * restore the implementation class.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefWithDefault;

import org.jetbrains.annotations.TestOnly;

public final class AuEnvApiSupplier {
    private static final ApiRefWithDefault<AuEnvApi> AU_ENV_REF =
            new ApiRefWithDefault<>(AuEnvApi.class, AuEnvDefault.class);

    private AuEnvApiSupplier() {}

    public static AuEnvApi get() {
        return AU_ENV_REF.get();
    }

    @TestOnly
    public static void override(Class<? extends AuEnvApi> concreteClass) {
        AU_ENV_REF.override(concreteClass);
    }

    @TestOnly
    public static void reset() {
        AU_ENV_REF.reset();
    }
}
