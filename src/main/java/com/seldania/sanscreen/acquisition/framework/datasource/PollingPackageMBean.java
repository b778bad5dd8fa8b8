package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

/**
 * This interface is used by JMX so that the {@link #pollNow()} method available through JMX
 * causes the {@link #pollNow()} method of the actual package to be called.
 */
public interface PollingPackageMBean
{

    /**
     * PollingPackage redeclares this same signature, so one implementation serves both the JMX
     * operation and the scheduler.
     */
    void pollNow()
        throws DataSourceErrorException, FrameworkException;

}
