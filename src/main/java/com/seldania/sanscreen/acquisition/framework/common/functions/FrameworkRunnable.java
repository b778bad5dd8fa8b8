package com.seldania.sanscreen.acquisition.framework.common.functions;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Version of Runnable that allows throwing FrameworkException and DataSourceErrorException.
 * 
 *
 */
@FunctionalInterface
public interface FrameworkRunnable
{
    /**
     * Run logic.
     * 
     * @throws FrameworkException - if there is any issue processing the data
     * @throws DataSourceErrorException - if there is any issue processing the data
     */
    public void run() throws FrameworkException, DataSourceErrorException;
}
