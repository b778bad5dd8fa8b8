package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

/**
 * A simulation or recording that cannot be set up, read or played.
 */
public class SimulationException extends Exception {

    public SimulationException(String message) {
        super(message);
    }

    public SimulationException(String message, Throwable cause) {
        super(message, cause);
    }
}
