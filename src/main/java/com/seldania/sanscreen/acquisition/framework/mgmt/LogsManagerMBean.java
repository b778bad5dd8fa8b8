/*
 * Management interface for the log directory path, the root debug level and an immediate cleanup.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

public interface LogsManagerMBean
extends FrameworkServiceMBean {
    public String getLogDirectoryPath();

    public void setDebugEnabled(boolean debug);

    public boolean isDebugEnabled();

    public boolean cleanLogsNow();
}
