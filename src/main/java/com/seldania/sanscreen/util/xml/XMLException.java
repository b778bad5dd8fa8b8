/*
 * Checked exception for failures reading XML, with one constructor that takes a message and one
 * that also keeps the cause.
 */
package com.seldania.sanscreen.util.xml;

/**
 * A failure reading XML.
 */
public class XMLException extends Exception {

    private static final long serialVersionUID = 1L;

    public XMLException(String message) {
        super(message);
    }

    public XMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
