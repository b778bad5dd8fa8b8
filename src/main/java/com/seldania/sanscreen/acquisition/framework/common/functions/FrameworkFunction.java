package com.seldania.sanscreen.acquisition.framework.common.functions;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Version of Function that allows throwing FrameworkException and DataSourceErrorException.
 * @param <A> - the input value type
 * @param <Return> - the return value type after processing
 */
@FunctionalInterface
public interface FrameworkFunction<A,Return>
{
    /**
     * Apply logic.
     * @param a - data to process
     * @return new result
     * @throws FrameworkException - if there is any issue processing the data
     * @throws DataSourceErrorException - if there is any issue processing the data
     */
    Return apply(A a) throws FrameworkException, DataSourceErrorException;
}
