/*
 * AuMaintenanceApi whose every operation throws UnsupportedOperationException; installed through
 * AuMaintenanceApiSupplier.override, each scheduled task fails, the worker logs the error and
 * records no throttle time.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

public class AuMaintenanceStub implements AuMaintenanceApi {

  @Override
  public void upgrade() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void forceUpgrade() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void hardRestart() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void softRestart() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void upgradeDsWarOrPatch() {
    throw new UnsupportedOperationException();
  }
}
