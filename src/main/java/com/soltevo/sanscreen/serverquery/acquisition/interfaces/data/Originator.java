/*
 * Serializable originator record with no fields, so only its type is carried.
 */
package com.soltevo.sanscreen.serverquery.acquisition.interfaces.data;

import java.io.Serializable;

/**
 * An originator as the server query interface returns it.
 */
public class Originator implements Serializable {

    private static final long serialVersionUID = 1L;

    public Originator() {
    }
}
