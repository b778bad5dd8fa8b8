/*
 * Domain ID configuration kinds, static and preferred, coded 1 and 2; valueOf(int) throws
 * IndexOutOfBoundsException for any other code.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum ConfigDomainIdType {
    STATIC(1),
    PREFERRED(2);

    private final int e;

    private ConfigDomainIdType(int e) {
        this.e = e;
    }

    public static ConfigDomainIdType valueOf(int e) {
        for (ConfigDomainIdType state : values()) {
            if (state.e == e) {
                return state;
            }
        }
        throw new IndexOutOfBoundsException("Invalid enum value " + e);
    }
}
