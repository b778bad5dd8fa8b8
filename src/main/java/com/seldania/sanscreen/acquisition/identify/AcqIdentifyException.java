/*
 * A checked exception that carries a message and, in its two-argument form, an underlying cause.
 */
package com.seldania.sanscreen.acquisition.identify;

import org.apache.log4j.Logger;

public class AcqIdentifyException extends Exception {
    /**
     * A fixed serialVersionUID keeps the serialized form stable across compilations of this class.
     */
    private static final long     serialVersionUID = 1L;
    static final transient Logger logger           = Logger
                                                           .getLogger("com.seldania.sanscreen.acquisition.identify");

    public AcqIdentifyException(String errorString) {
        super(errorString);
    }
    public AcqIdentifyException(String errorString, Throwable ex) {
        super(errorString, ex);
    }

}
