package com.seldania.sanscreen.acquisition.framework.common.functions;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Version of BiFunction that allows throwing FrameworkException and DataSourceErrorException.
 * 
 *
 * @param <A> - the first input value type
 * @param <B> - the second input value type
 * @param <Return> - the function return value type
 */
@FunctionalInterface
public interface FrameworkBiFunction<A,B,Return>
{
    /**
     * Apply logic.
     * 
     * @param a - data to process
     * @param b - data to process
     * @return new result
     * @throws FrameworkException - if there is any issue processing the data
     * @throws DataSourceErrorException - if there is any issue processing the data
     */
    Return apply(A a, B b) throws FrameworkException, DataSourceErrorException;
}
