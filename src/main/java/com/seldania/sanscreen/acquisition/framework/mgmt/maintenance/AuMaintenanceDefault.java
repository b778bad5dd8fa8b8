/*
 * Production AuMaintenanceApi that forwards each call to AuUpgrade, AuRestart or
 * DsWarAndPatchUpgradeManager; upgrade and forceUpgrade differ only in the flag passed to
 * AuUpgrade.upgrade.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

class AuMaintenanceDefault implements AuMaintenanceApi {

  @Override
  public void upgrade() {
    AuUpgrade.upgrade(false);
  }

  @Override
  public void forceUpgrade() {
    AuUpgrade.upgrade(true);
  }

  @Override
  public void hardRestart() {
    AuRestart.hardRestart();
  }

  @Override
  public void softRestart() {
    AuRestart.softRestart();
  }

  @Override
  public void upgradeDsWarOrPatch() {
    DsWarAndPatchUpgradeManager.upgrade();
  }
}
