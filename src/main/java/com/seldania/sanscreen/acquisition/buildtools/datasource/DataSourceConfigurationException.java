package com.seldania.sanscreen.acquisition.buildtools.datasource;

/**
 * Thrown when the deployed data sources do not match the layout of the data source directories
 * and their configuration files.
 */
public class DataSourceConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataSourceConfigurationException(String message) {
        super(message);
    }
}
