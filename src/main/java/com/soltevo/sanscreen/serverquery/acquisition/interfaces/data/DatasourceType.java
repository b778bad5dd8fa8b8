/*
 * Serializable data source type record with no fields, so only its type is carried.
 */
package com.soltevo.sanscreen.serverquery.acquisition.interfaces.data;

import java.io.Serializable;

/**
 * A data source type known to the server.
 */
public class DatasourceType implements Serializable {

    private static final long serialVersionUID = 1L;

    public DatasourceType() {
    }
}
