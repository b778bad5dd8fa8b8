/*
 * Management interface for the data source manager: lists data source names by state, polls one
 * package, and triggers a retire-originator scan.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

public interface DataSourceManagerMBean extends FrameworkServiceMBean
{
  String[] getMarkedDownDatasourceNames();

  String[] getAllDatasourceNames();

  String[] getAcquiringDatasourceNames();
  
  public void pollNow(String name, String pkgName);
  
  void triggerRetireOriginatorScan() throws Exception;
}
