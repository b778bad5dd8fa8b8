/*
 * Two constants, each returning a fixed database account name through accountName().
 */
package com.soltevo.oci.common.util;

/**
 * Database accounts of a server installation.
 */
public enum MySqlUser {
    DWH("dwhuser"),
    HOSTS("hosts");

    private final String accountName;

    MySqlUser(String accountName) {
        this.accountName = accountName;
    }

    public String accountName() {
        return accountName;
    }
}
