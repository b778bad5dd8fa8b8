/*
 * Hands out the AuMaintenanceApi implementation from an ApiRefWithDefault whose default class is
 * AuMaintenanceDefault; tests swap in another class with override and return to the default with
 * reset.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefWithDefault;

import org.jetbrains.annotations.TestOnly;

public final class AuMaintenanceApiSupplier {
  private static final ApiRefWithDefault<AuMaintenanceApi> MAINTENANCE_API_REF =
      new ApiRefWithDefault<>(AuMaintenanceApi.class, AuMaintenanceDefault.class);

  private AuMaintenanceApiSupplier() {
  }

  public static AuMaintenanceApi get() {
    return MAINTENANCE_API_REF.get();
  }

  @TestOnly
  public static void override(Class<? extends AuMaintenanceApi> concreteClass) {
    MAINTENANCE_API_REF.override(concreteClass);
  }

  @TestOnly
  public static void reset() {
    MAINTENANCE_API_REF.reset();
  }
}
