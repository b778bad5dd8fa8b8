/*
 * Checked exception that carries a found difference or a wrapped I/O or parse failure.
 */
package com.seldania.sanscreen.acquisition.simulation.odata;

/**
 * Thrown by {@link OdataComparator}.
 */
public class OdataComparisonException extends Exception {

    public OdataComparisonException(String message) {
        this(message, null);
    }

    public OdataComparisonException(String message, Throwable cause) {
        super(message, cause);
    }

}
