/*
 * Serializable result type for the application queries. It has no fields.
 */
package com.seldania.sanscreen.server.application.query.data;

import java.io.Serializable;

/**
 * An application with what it uses, as the application queries return it.
 */
public class ApplicationData implements Serializable {

    private static final long serialVersionUID = 1L;

    public ApplicationData() {
    }
}
