/*
 * Serializable holder for the version of a data source type that the server holds. It has no
 * fields.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.io.Serializable;

/**
 * The version of a data source type that the server holds.
 */
public class DataSourceVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    public DataSourceVersion() {
    }
}
