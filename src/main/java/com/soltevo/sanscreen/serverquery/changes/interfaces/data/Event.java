/*
 * Serializable record for an event on an object; it declares no fields, only its type.
 */
package com.soltevo.sanscreen.serverquery.changes.interfaces.data;

import java.io.Serializable;

/**
 * An event the server recorded for an object (a virtual machine, host, data store or disk).
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    public Event() {
    }
}
