/*
 * Checked exception for a failed LDAP directory or certificate call, with an optional cause.
 */
package com.seldania.sanscreen.activedirectory;

/**
 * An LDAP directory or certificate call that failed.
 */
public class LdapException extends Exception {
    private static final long serialVersionUID = 1L;

    public LdapException(String message) {
        super(message);
    }

    public LdapException(String message, Throwable cause) {
        super(message, cause);
    }
}
