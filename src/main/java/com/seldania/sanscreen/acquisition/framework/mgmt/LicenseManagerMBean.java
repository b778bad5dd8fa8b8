/*
 * Management interface that exposes the installed licenses as a string.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

public interface LicenseManagerMBean
extends FrameworkServiceMBean {
    public String getInstalledLicensesAsString();
}
