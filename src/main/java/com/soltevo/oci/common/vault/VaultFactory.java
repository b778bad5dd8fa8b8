/*
 * Opens a vault directory by wrapping it in a FileVault, and keeps no state of its own.
 */
package com.soltevo.oci.common.vault;

import java.nio.file.Path;

/**
 * Opens the vault kept in a directory.
 */
public final class VaultFactory {

    private VaultFactory() {
    }

    /**
     * @throws VaultException when the directory holds no readable vault
     */
    public static Vault getVault(Path dir) {
        return new FileVault(dir);
    }
}
