/*
 * A name and a value held as two Strings with plain getters and setters; the rekeyDatasources
 * calls carry these in maps keyed by String, nested under Long data source ids.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

/**
 * One named attribute of a data source; encrypted attributes hold their value encrypted with the
 * acquisition unit's key.
 */
public class DataSourceAttribute {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
