/*
 * Each constant pairs an account name with the vault key of its password. password() looks the key
 * up at call time, so it returns what the vault holds at that moment.
 */
package com.soltevo.oci.common.util;

import com.soltevo.oci.common.vault.Vault;
import com.soltevo.oci.common.vault.VaultException;
import com.soltevo.oci.common.vault.Vaults;

/**
 * Built-in accounts that processes log in to the server with; each password is kept in a vault.
 */
public enum Login {
    ACQUISITION("acquisition", "acquisition_password"),
    INTERNAL("_internal", "internal_password");

    private final String account;
    private final String passwordKey;

    Login(String account, String passwordKey) {
        this.account = account;
        this.passwordKey = passwordKey;
    }

    public String account() {
        return account;
    }

    public String password() {
        // ACQUISITION reads Vaults.ACQUISITION and every other constant reads Vaults.SERVER. A
        // null vault throws VaultException before any lookup is made.
        Vault vault = this == ACQUISITION ? Vaults.ACQUISITION : Vaults.SERVER;
        if (vault == null) {
            throw new VaultException("No vault holds the password of " + account);
        }
        return vault.get(passwordKey);
    }
}
