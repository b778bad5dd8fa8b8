package com.seldania.sanscreen.acquisition.util.parallel;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Processes data of the type {@code RESULT}, e.g. into the modeling objects.
 *
 * @param <RESULT> the data type of the data to process.
 */
public interface Processor<RESULT> {
    /**
     * ParallelExecution calls this on the calling thread, one result at a time, and never with
     * null.
     */
    void processResult(RESULT result) throws DataSourceErrorException, FrameworkException;
}
