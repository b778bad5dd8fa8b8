package com.seldania.sanscreen.acquisition.framework.common.functions;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Version of BiConsumer that allows throwing FrameworkException and DataSourceErrorException.
 * 
 *
 * @param <A> - the first input value type
 * @param <B> - the second input value type
 */
@FunctionalInterface
public interface FrameworkBiRunnable<A, B>
{
    /**
     * Apply logic.
     * 
     * @param a - data to process
     * @param b - data to process
     * @throws FrameworkException - if there is any issue processing the data
     * @throws DataSourceErrorException - if there is any issue processing the data
     */
    
    void run(A a, B b) throws FrameworkException, DataSourceErrorException;
}
