package com.seldania.sanscreen.acquisition.utils.symmetrix;

/**
 * This is the exception for this class only.  It is throw only if an error occurs
 *
 */
public class SymConvertException extends Exception {

    /**
     * Thrown when port, director or serial digits cannot be encoded or decoded.
     */
    public SymConvertException() {
    }

    public SymConvertException(String msg) {
        super(msg);
    }
}
