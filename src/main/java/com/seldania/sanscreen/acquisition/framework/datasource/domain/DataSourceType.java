/*
 * Bean holding only the id of a data source type; it is 0 until set.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

/**
 * A data source type, known here by its id.
 */
public class DataSourceType {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
