/*
 * Management interface adding a restart operation to FrameworkServiceMBean.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

public interface ServiceManagerMBean extends FrameworkServiceMBean{

  public void restart();
}
