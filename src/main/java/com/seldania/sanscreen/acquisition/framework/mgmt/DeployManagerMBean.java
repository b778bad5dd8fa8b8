/*
 * Management interface whose only operation returns descriptions of the deployed data sources.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

public interface DeployManagerMBean extends FrameworkServiceMBean
{
  public String[] getDeployedDataSourceDescriptions();
}
