/*
 * Serializable record for one originator that reports objects to the server. It has no fields.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.io.Serializable;

/**
 * An originator: a source (a data source, the merge, a user) that reports objects to the server.
 */
public class Originator implements Serializable {
    private static final long serialVersionUID = 1L;

    public Originator() {
    }
}
