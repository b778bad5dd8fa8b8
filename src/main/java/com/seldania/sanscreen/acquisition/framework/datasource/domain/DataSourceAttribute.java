/*
 * Bean of one data source attribute whose value type the caller chooses; equality covers the data
 * source id, the name and the value.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

import java.util.Objects;

/**
 * One named attribute of a data source, as the service collector sends it.
 *
 * @param <T> type of the value
 */
public class DataSourceAttribute<T> {

    private long dataSourceId;
    private String name;
    private T value;

    public long getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /** DataSourceManager.DataSourceInfo.isChanged compares the attribute sets of the running and the server's data source. */
    @Override
    public boolean equals(Object other) {
        // Uses instanceof rather than a class check, so a subclass instance can equal a plain one.
        // The type parameter is erased and not checked, so values 5 and 5L differ because
        // Integer.equals(Long) is false.
        if (!(other instanceof DataSourceAttribute)) {
            return false;
        }
        DataSourceAttribute<?> that = (DataSourceAttribute<?>) other;
        return dataSourceId == that.dataSourceId && Objects.equals(name, that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal attributes are found in hash
        // sets.
        return Objects.hash(dataSourceId, name, value);
    }

    @Override
    public String toString() {
        // The value is left out of the text.
        return "DataSourceAttribute{dataSourceId=" + dataSourceId + ", name='" + name + "'}";
    }
}
