/*
 * Checked exception for failures sending through a transport, built from a message or from a
 * message and its cause, both passed straight to Exception.
 */
package com.seldania.util.transport;

/**
 * A failure sending through a transport (mail, FTP, WebDAV, SNMP trap).
 */
public class TransportException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
