package com.seldania.sanscreen.acquisition.framework.mgmt;

/**
 * Getters that JMX exposes as the ServiceName and Status attributes.
 */
public interface FrameworkServiceMBean {

    /**
     * Returns the name of the service
     */
    public String getServiceName();

    public String getStatus();

}
