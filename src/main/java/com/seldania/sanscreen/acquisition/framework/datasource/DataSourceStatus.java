package com.seldania.sanscreen.acquisition.framework.datasource;

import java.io.Serializable;

/**
 * The status of a data source
 */
public enum DataSourceStatus implements Serializable {
    /**
     * Running, but not yet signaled (completely) started.
     */
    Starting("Starting"),
    /**
     * Running, Sampling data.
     */
    Aqcuiring("Performing Acquisition"),
    /**
     * Running, But idle, waiting for next sampling.
     */
    StandBy("Stand-by"),
    /**
     * Running, but in the process of stopping.
     */
    Stopping("Stopping"),
    /**
     * Stopped.
     */
    Stopped("Stopped");

    private static final long serialVersionUID = 1L;
    private final String value;

    private DataSourceStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // toString returns the display text, not the constant name, so valueOf(toString()) fails
        // for most constants, for example "Performing Acquisition".
        return this.value;
    }

    /**
     * Either running or idle waiting for next sampling.
     *
     * @return <code>true</code> if the data source is
     * either acquiring or in stand-by
     */
    public boolean isStarted() {
        // Starting and Stopping are running states but do not count as started.
        return this == DataSourceStatus.Aqcuiring || this == DataSourceStatus.StandBy;
    }
}
