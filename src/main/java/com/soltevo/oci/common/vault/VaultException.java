/*
 * Unchecked exception for every vault failure, so callers of Vault need not declare it; the
 * two-argument form keeps the underlying cause.
 */
package com.soltevo.oci.common.vault;

/**
 * A vault that is missing, unreadable, lacks a key, or cannot encrypt or decrypt a value.
 */
public class VaultException extends RuntimeException {

    public VaultException(String message) {
        super(message);
    }

    public VaultException(String message, Throwable cause) {
        super(message, cause);
    }
}
