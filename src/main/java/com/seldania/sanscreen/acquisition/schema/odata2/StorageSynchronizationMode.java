/*
 * Replication modes with display labels. toString returns the label rather than the constant name,
 * so SEMI_SYNCHRONOUS prints as "Semi Synchronous".
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

public enum StorageSynchronizationMode {
    SYNCHRONOUS("Synchronous"), ASYNCHRONOUS("Asynchronous"), SEMI_SYNCHRONOUS("Semi Synchronous"), COPY("Copy"), UNKNOWN("Unknown");

    private String e;

    private StorageSynchronizationMode(String s) {
        this.e = s;
    }

    @Override
    public String toString() {
        return this.e;
    }
}
