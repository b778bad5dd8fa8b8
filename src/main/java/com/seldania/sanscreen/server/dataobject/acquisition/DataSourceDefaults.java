/*
 * Serializable holder for the default settings of a data source type. It has no fields.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.io.Serializable;

/**
 * The default settings of a data source type.
 */
public class DataSourceDefaults implements Serializable {
    private static final long serialVersionUID = 1L;

    public DataSourceDefaults() {
    }
}
