package com.seldania.sanscreen.acquisition.framework.datasource;

import java.util.Objects;

/**
 * Runtime exception for wrapping a {@link DataSourceErrorException}.
 *
 */
@SuppressWarnings("serial")
public class DataSourceErrorRuntimeException extends RuntimeException {

    /**
     * Create a new {@link RuntimeException} that wraps the given {@link DataSourceErrorException}.
     *
     * @param cause the exception to wrap.
     */
    public DataSourceErrorRuntimeException(DataSourceErrorException cause) {
        // A null cause throws NullPointerException, and the constructor accepts only this type, so
        // the cast in getDataSourceErrorException cannot fail.
        super(Objects.requireNonNull(cause));
    }

    /**
     * Get the actual {@link DataSourceErrorException} of which this one is a wrapper.
     *
     * @return the {@code DataSourceErrorException} of which this is a wrapper.
     */
    public DataSourceErrorException getDataSourceErrorException() {
        return (DataSourceErrorException) getCause();
    }

}
