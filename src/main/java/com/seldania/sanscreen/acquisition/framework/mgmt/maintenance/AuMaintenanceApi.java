/*
 * Five maintenance operations that AuMaintenance tasks reach through AuMaintenanceApiSupplier.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

public interface AuMaintenanceApi {

  void upgrade();

  void forceUpgrade();

  void hardRestart();

  void softRestart();

  void upgradeDsWarOrPatch();
}
