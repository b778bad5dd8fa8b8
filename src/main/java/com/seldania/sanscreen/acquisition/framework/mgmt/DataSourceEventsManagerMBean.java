package com.seldania.sanscreen.acquisition.framework.mgmt;

/**
 * Management interface that adds no operations to the base service.
 */
public interface DataSourceEventsManagerMBean extends FrameworkServiceMBean {

  // No operations for now

}
