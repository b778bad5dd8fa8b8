package com.seldania.sanscreen.acquisition.util.stream;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Objects;

/**
 * Exception to use when an error occurs reading a response from an external system.
 * 
 * This is similar to {@link DataSourceErrorException}, except that it contains the response that could not be read.
 * 
 */
@SuppressWarnings("serial")
public class BadResponseException extends DataSourceErrorException {
    
    private final Object response;
    
    
    /**
     * Create a new instance.
     * 
     * @param response the response which cannot be read
     * @param cause the source exception
     * 
     * @throws NullPointerException if {@code response} == null || {@code cause} == null
     */
    public BadResponseException(Object response, DataSourceErrorException cause) {
        // Type, message and log message are copied from the cause. A null cause fails here with
        // NullPointerException before the response is checked.
        super(cause.getType(), cause.getMessage(), cause.getLogMessage(), cause);
        this.response = Objects.requireNonNull(response);
    }
    
    
    /**
     * @return the source exception
     */
    @Override
    public DataSourceErrorException getCause() {
        // The constructor passes a DataSourceErrorException as the cause, and this cast relies on
        // that.
        return (DataSourceErrorException)super.getCause();
    }
    
    @SuppressWarnings("unchecked")
    public <RES> RES getResponse() {
        // The cast is unchecked. Picking the wrong RES type fails with ClassCastException where
        // the caller uses the result, not here.
        return (RES)response;
    }
}
