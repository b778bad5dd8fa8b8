package com.seldania.sanscreen.acquisition.util.parallel;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Something that queries data off a target of some type.
 *
 * @param <TARGET> the target type to query from
 * @param <RESULT> the type of the data to return
 */
public interface QueryFunction<TARGET, RESULT> {
    /**
     * Runs on a pool thread. A null return means nothing is processed, and a thrown
     * DataSourceErrorException is recorded unchanged.
     */
    RESULT queryData(TARGET target) throws DataSourceErrorException, FrameworkException;
}
