/*
 * Maps storage, host and unknown network entity kinds to the string each stores as its database
 * value.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi;

public enum NetworkEntityType {
    STORAGE("Storage"), HOST("Host"), UNKNOWN("Unknown");

    private String dbValue;

    NetworkEntityType(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }
}
