/*
 * Subclass of FrameworkException for simulation and recording failures, so createOrCast passes one
 * through unchanged and FrameworkException catch blocks also catch it.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

/**
 * A simulation or recording that cannot be set up, read or played.
 */
public class SimulationException extends FrameworkException {

    public SimulationException(String message) {
        super(message);
    }

    public SimulationException(String message, Throwable cause) {
        super(message, cause);
    }
}
