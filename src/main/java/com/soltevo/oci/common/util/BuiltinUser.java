/*
 * Each constant carries a fixed account name, returned by accountName(); the enum has a single
 * constant.
 */
package com.soltevo.oci.common.util;

/**
 * Application accounts that every server installation has.
 */
public enum BuiltinUser {
    COGNOS_ADMIN("cognos_admin");

    private final String accountName;

    BuiltinUser(String accountName) {
        this.accountName = accountName;
    }

    public String accountName() {
        return accountName;
    }
}
